// Stand-in for the Bukkit API type org.bukkit.event.inventory.InventoryEvent (host program not available here).
package org.bukkit.event.inventory;

import org.bukkit.event.Event;
import org.bukkit.inventory.Inventory;

public abstract class InventoryEvent extends Event {
    protected final Inventory top;

    protected InventoryEvent(Inventory top) { this.top = top; }

    /** The top inventory of the view. */
    public Inventory getInventory() { return top; }
}

// Stand-in for the Bukkit API type org.bukkit.event.inventory.InventoryDragEvent (host program not available here).
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.Inventory;

public class InventoryDragEvent extends InventoryInteractEvent {
    public InventoryDragEvent(HumanEntity who, Inventory top) {
        super(who, top);
    }
}

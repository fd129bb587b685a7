// Stand-in for the Bukkit API type org.bukkit.event.inventory.InventoryClickEvent (host program not available here).
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.Inventory;

public class InventoryClickEvent extends InventoryInteractEvent {
    private final int rawSlot;
    private final ClickType click;

    public InventoryClickEvent(HumanEntity who, Inventory top, int rawSlot, ClickType click) {
        super(who, top);
        this.rawSlot = rawSlot;
        this.click = click;
    }

    public int getRawSlot() { return rawSlot; }
    public ClickType getClick() { return click; }
}

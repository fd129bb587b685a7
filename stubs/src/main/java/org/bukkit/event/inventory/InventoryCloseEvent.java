// Stand-in for the Bukkit API type org.bukkit.event.inventory.InventoryCloseEvent (host program not available here).
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.Inventory;

public class InventoryCloseEvent extends InventoryEvent {
    private final HumanEntity player;

    public InventoryCloseEvent(HumanEntity player, Inventory top) {
        super(top);
        this.player = player;
    }

    public HumanEntity getPlayer() { return player; }
}

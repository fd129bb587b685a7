// Stand-in for the Bukkit API type org.bukkit.event.inventory.InventoryOpenEvent (host program not available here).
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.inventory.Inventory;

public class InventoryOpenEvent extends InventoryEvent implements Cancellable {
    private final HumanEntity player;
    private boolean cancelled;

    public InventoryOpenEvent(HumanEntity player, Inventory top) {
        super(top);
        this.player = player;
    }

    public HumanEntity getPlayer() { return player; }
    @Override public boolean isCancelled() { return cancelled; }
    @Override public void setCancelled(boolean cancel) { cancelled = cancel; }
}

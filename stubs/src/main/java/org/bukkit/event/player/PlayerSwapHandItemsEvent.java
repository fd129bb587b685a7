// Stand-in for the Bukkit API type org.bukkit.event.player.PlayerSwapHandItemsEvent (host program not available here).
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.inventory.ItemStack;

public class PlayerSwapHandItemsEvent extends PlayerEvent implements Cancellable {
    /**
     * Bukkit has setters for both hand items; here they are final.
     */
    private final ItemStack mainHand;
    private final ItemStack offHand;
    private boolean cancelled;

    public PlayerSwapHandItemsEvent(Player player, ItemStack mainHand, ItemStack offHand) {
        super(player);
        this.mainHand = mainHand;
        this.offHand = offHand;
    }

    public ItemStack getMainHandItem() { return mainHand; }
    public ItemStack getOffHandItem() { return offHand; }
    @Override public boolean isCancelled() { return cancelled; }
    @Override public void setCancelled(boolean cancel) { cancelled = cancel; }
}

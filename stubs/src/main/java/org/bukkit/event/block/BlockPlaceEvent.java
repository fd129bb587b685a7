// Stand-in for the Bukkit API type org.bukkit.event.block.BlockPlaceEvent (host program not available here).
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;

public class BlockPlaceEvent extends BlockEvent implements Cancellable {
    private final BlockState replaced;
    private final Block against;
    private final ItemStack inHand;
    private final Player player;
    private final EquipmentSlot hand;
    /**
     * Bukkit's class can override this with setBuild; this stub can only read it.
     */
    private boolean canBuild;
    private boolean cancelled;

    public BlockPlaceEvent(Block placed, BlockState replaced, Block against, ItemStack inHand, Player player,
                           boolean canBuild, EquipmentSlot hand) {
        super(placed);
        this.replaced = replaced;
        this.against = against;
        this.inHand = inHand;
        this.player = player;
        this.canBuild = canBuild;
        this.hand = hand;
    }

    public Block getBlockPlaced() { return block; }
    public BlockState getBlockReplacedState() { return replaced; }
    public ItemStack getItemInHand() { return inHand; }
    public Player getPlayer() { return player; }
    public EquipmentSlot getHand() { return hand; }
    public boolean canBuild() { return canBuild; }
    @Override public boolean isCancelled() { return cancelled; }
    @Override public void setCancelled(boolean cancel) { cancelled = cancel; }
}

// Stand-in for the Bukkit API type org.bukkit.event.entity.EntityPlaceEvent (host program not available here).
package org.bukkit.event.entity;

import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;

public class EntityPlaceEvent extends EntityEvent implements Cancellable {
    private final Player player;
    private final Block block;
    private final BlockFace face;
    private boolean cancelled;

    public EntityPlaceEvent(Entity entity, Player player, Block block, BlockFace face) {
        super(entity);
        this.player = player;
        this.block = block;
        this.face = face;
    }

    public Player getPlayer() { return player; }
    public Block getBlock() { return block; }
    public BlockFace getBlockFace() { return face; }
    @Override public boolean isCancelled() { return cancelled; }
    @Override public void setCancelled(boolean cancel) { cancelled = cancel; }
}

// Stand-in for the Bukkit API type org.bukkit.event.block.BlockExplodeEvent (host program not available here).
package org.bukkit.event.block;

import java.util.List;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.event.Cancellable;

public class BlockExplodeEvent extends BlockEvent implements Cancellable {
    private final BlockState exploded;
    private final List<Block> blocks;
    /**
     * Bukkit's class can also change the yield with setYield; this stub can only read it.
     */
    private float yield;
    private boolean cancelled;

    public BlockExplodeEvent(Block what, BlockState exploded, List<Block> blocks, float yield) {
        super(what);
        this.exploded = exploded;
        this.blocks = blocks;
        this.yield = yield;
    }

    public BlockState getExplodedBlockState() { return exploded; }
    public List<Block> blockList() { return blocks; }
    public float getYield() { return yield; }
    @Override public boolean isCancelled() { return cancelled; }
    @Override public void setCancelled(boolean cancel) { cancelled = cancel; }
}

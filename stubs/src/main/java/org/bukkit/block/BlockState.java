// Stand-in for the Bukkit API type org.bukkit.block.BlockState (host program not available here): a copy of a block's data.
package org.bukkit.block;

import org.bukkit.Material;
import org.bukkit.block.data.BlockData;

public class BlockState {
    private final BlockData data;

    public BlockState(BlockData data) { this.data = data; }

    public Material getType() { return data.getMaterial(); }
    public BlockData getBlockData() { return data.clone(); }
}

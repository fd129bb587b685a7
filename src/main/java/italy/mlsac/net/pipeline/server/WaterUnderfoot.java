/*
 * Tells whether a player stands in water by reading the block at their location: some materials
 * count as water outright, and any other block counts only if its block data is waterlogged.
 */
package italy.mlsac.net.pipeline.server;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.Waterlogged;
import org.bukkit.entity.Player;

/**
 * Whether the block at the player's feet is water or a waterlogged block.
 */
final class WaterUnderfoot implements PlayerTrait {

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean of(Player player) {
        Block feet = player.getLocation().getBlock();
        Material type = feet.getType();
        // Seagrass, kelp and bubble columns always stand in water, so they count without reading
        // block data.
        if (type == Material.WATER || type == Material.BUBBLE_COLUMN
                || type == Material.SEAGRASS || type == Material.TALL_SEAGRASS
                || type == Material.KELP || type == Material.KELP_PLANT) {
            return true;
        }

        // Any other block counts only when its data can be waterlogged and currently is.
        BlockData shape = feet.getBlockData();
        return shape instanceof Waterlogged soaked && soaked.isWaterlogged();
    }
}

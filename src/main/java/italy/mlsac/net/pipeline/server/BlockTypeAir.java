package italy.mlsac.net.pipeline.server;

import org.bukkit.World;

/**
 * Asks the block at the position whether it is empty.
 */
final class BlockTypeAir implements AirReading {

    @Override
    public boolean air(World world, int x, int y, int z) {
        // The block's own empty test decides, rather than a comparison against a material made
        // here.
        return world.getBlockAt(x, y, z).isEmpty();
    }
}

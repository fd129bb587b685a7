/*
 * Answers two setback questions about a world position: is its chunk loaded, and does a body fit
 * there? Both look up the world by name and answer false when none matches.
 */
package italy.mlsac.net.suppression.server.bukkit.motion;

import italy.mlsac.net.suppression.lag.motion.SetbackTerrain;
import italy.mlsac.net.suppression.motion.WorldPoint;

import org.bukkit.Bukkit;
import org.bukkit.World;

/**
 * The Bukkit-backed {@link SetbackTerrain}, reading the world named by the position.
 */
public final class BukkitSetbackTerrain implements SetbackTerrain {

    @Override
    public boolean chunkLoaded(final WorldPoint position) {
        final World world = Bukkit.getWorld(position.world());
        // Shifting right by 4 floor-divides the block index by 16, so block -1 falls in chunk -1.
        return world != null && world.isChunkLoaded(BukkitSetbackTerrain.block(position.x()) >> 4,
            BukkitSetbackTerrain.block(position.z()) >> 4);
    }

    @Override
    public boolean passable(final WorldPoint position) {
        final World world = Bukkit.getWorld(position.world());
        if (world == null) {
            return false;
        }
        final int x = BukkitSetbackTerrain.block(position.x());
        final int feet = BukkitSetbackTerrain.block(position.y());
        final int z = BukkitSetbackTerrain.block(position.z());
        // The feet block and the block above must both be passable, which is the two-block space a
        // standing body fills.
        return world.getBlockAt(x, feet, z).isPassable() && world.getBlockAt(x, feet + 1, z).isPassable();
    }

    private static int block(final double coordinate) {
        // Uses floor rather than a plain cast, which truncates toward zero and would turn -0.5
        // into 0 instead of -1.
        return (int) Math.floor(coordinate);
    }
}

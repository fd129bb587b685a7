package italy.mlsac.net.crystal.world;

import italy.mlsac.net.crystal.events.WorldView;

import org.bukkit.ChunkSnapshot;
import org.bukkit.World;

/** Takes a chunk snapshot and adapts it to {@link BlockCache.ChunkSource}.
 *  Any failure yields a null Grab. */
public final class BukkitChunks {

    private BukkitChunks() {}

    public static BlockCache.Grab grab(World world, int cx, int cz) {
        try {
            // An unloaded chunk answers null instead of being loaded.
            if (world == null || !world.isChunkLoaded(cx, cz)) return null;
            // The false flags skip max-height and biome data, which only block data needs none of.
            ChunkSnapshot snap = world.getChunkAt(cx, cz).getChunkSnapshot(false, false, false);
            int minY = minHeight(world);
            int maxY = world.getMaxHeight();
            return new BlockCache.Grab(world.getUID(), cx, cz, minY, maxY, new Source(snap));
        } catch (RuntimeException | LinkageError e) {
            return null;
        }
    }

    /** LinkageError covers a runtime whose API lacks getMinHeight. */
    private static int minHeight(World world) {
        try {
            return world.getMinHeight();
        } catch (LinkageError e) {
            // Runtimes without getMinHeight start the world at 0.
            return 0;
        }
    }

    private record Source(ChunkSnapshot snap) implements BlockCache.ChunkSource {
        @Override public boolean sectionEmpty(int section) {
            try {
                return snap.isSectionEmpty(section);
            } catch (RuntimeException | LinkageError e) {
                // Unknown: the section is scanned.
                return false;   // unknown: scan the section
            }
        }

        @Override public WorldView.BlockShape shape(int x, int y, int z) {
            try {
                // The snapshot takes local chunk coordinates.
                return BlockShapes.of(snap.getBlockData(x & 15, y, z & 15));
            } catch (RuntimeException | LinkageError e) {
                // Null is stored as unknown in the cache.
                return null;
            }
        }
    }
}

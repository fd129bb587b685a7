package italy.mlsac.net.pipeline.server;

import italy.mlsac.net.pipeline.geometry.Box;
import italy.mlsac.net.pipeline.geometry.Vec3;

import org.bukkit.World;

/**
 * The block volume spanning a point and a box. When every block in it is open air,
 * no sight line between them can be blocked.
 */
record AirVolume(int lowX, int lowY, int lowZ, int highX, int highY, int highZ) {

    /**
     * How far past each edge a coordinate is blurred, so a point flush against a block
     * face also claims the block on the other side of it.
     */
    static final double EDGE_SLACK = 0.0001;

    /** The most blocks a volume may hold and still be read block by block. */
    static final int MOST_BLOCKS = 48;

    /**
     * Whether both the point and the box are finite coordinates; a NaN would span the
     * wrong blocks.
     */
    static boolean spannable(Vec3 from, Box ends) {
        // All nine coordinates must pass. A NaN would floor and cast to block 0 and an infinity to
        // the int limit, so both are refused before spanning.
        return Double.isFinite(from.x()) && Double.isFinite(from.y()) && Double.isFinite(from.z())
                && Double.isFinite(ends.low().x()) && Double.isFinite(ends.low().y()) && Double.isFinite(ends.low().z())
                && Double.isFinite(ends.high().x()) && Double.isFinite(ends.high().y()) && Double.isFinite(ends.high().z());
    }

    /**
     * The smallest block-aligned volume owning both the point and the box, each blurred
     * past its edges by {@link #EDGE_SLACK}.
     */
    static AirVolume spanning(Vec3 from, Box ends) {
        return new AirVolume(
                lowBlock(Math.min(from.x(), ends.low().x())), lowBlock(Math.min(from.y(), ends.low().y())), lowBlock(Math.min(from.z(), ends.low().z())),
                highBlock(Math.max(from.x(), ends.high().x())), highBlock(Math.max(from.y(), ends.high().y())), highBlock(Math.max(from.z(), ends.high().z())));
    }

    /** Whether the volume holds no more than {@link #MOST_BLOCKS} blocks. */
    boolean small() {
        // Widened to long before multiplying, so a vast span cannot overflow int and wrap back
        // under the limit. Example: 2 by 3 by 4 blocks holds 24, which passes.
        long blocks = (long) (highX - lowX + 1) * (highY - lowY + 1) * (highZ - lowZ + 1);
        return blocks <= MOST_BLOCKS;
    }

    /**
     * Whether every chunk it touches is owned by this thread and loaded. Both are per
     * chunk and a volume can straddle any number of them, so every one has to qualify:
     * an owned chunk gives no licence to read its neighbor.
     */
    boolean readable(World world, ThreadOwnership ownership) {
        // Shifting by 4 gives the chunk index and floors negatives too: block -1 falls in chunk
        // -1, block 15 in chunk 0.
        for (int chunkX = lowX >> 4; chunkX <= highX >> 4; chunkX++) {
            for (int chunkZ = lowZ >> 4; chunkZ <= highZ >> 4; chunkZ++) {
                if (!ownership.ownsChunk(world, chunkX, chunkZ) || !world.isChunkLoaded(chunkX, chunkZ)) {
                    return false;
                }
            }
        }
        return true;
    }

    /** Asks every block, stopping at the first that is not air. */
    boolean onlyAir(World world, AirReading reading) {
        // The order of the scan does not change the answer; the first block that is not air ends
        // it.
        for (int y = lowY; y <= highY; y++) {
            for (int x = lowX; x <= highX; x++) {
                for (int z = lowZ; z <= highZ; z++) {
                    if (!reading.air(world, x, y, z)) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /** The lowest block the coordinate reaches, widened by {@link #EDGE_SLACK}. */
    private static int lowBlock(double coordinate) {
        // Example: a coordinate of exactly 5.0 gives floor(4.9999) = 4 here, and highBlock gives
        // 5, so both blocks meeting at that face are claimed.
        return (int) Math.floor(coordinate - EDGE_SLACK);
    }

    /** The highest block the coordinate reaches, widened in the same way. */
    private static int highBlock(double coordinate) {
        return (int) Math.floor(coordinate + EDGE_SLACK);
    }
}

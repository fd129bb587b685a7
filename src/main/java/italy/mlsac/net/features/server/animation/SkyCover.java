package italy.mlsac.net.features.server.animation;

import italy.mlsac.net.banimation.Point;

import java.util.OptionalInt;

/**
 * Decides whether a spot is covered: either by a block overhead or by enough
 * surrounding columns rising above it.
 */
public final class SkyCover {

    /**
     * Height above the victim's feet that the column's own top must exceed to
     * count as a block overhead.
     */
    static final double OVERHEAD = 0.9;
    /**
     * How many of the eight surrounding columns must rise high enough for the
     * spot to be judged a pit.
     */
    static final int WALLS_FOR_A_PIT = 7;
    /**
     * How far above the block the victim stands in a surrounding column must
     * reach to count as a wall.
     */
    static final int WALL_RISE = 1;

    private SkyCover() {
    }

    /**
     * True when the spot has a block overhead or is ringed by walls.
     *
     * @param feet the victim's feet
     * @param tops the column tops around the spot
     */
    public static boolean covers(Point feet, ColumnTops tops) {
        // Floor rather than a cast, so negative coordinates land in the right column: -0.5 gives
        // -1, not 0.
        int x = (int) Math.floor(feet.x());
        int z = (int) Math.floor(feet.z());
        OptionalInt own = tops.top(x, z);
        // An unknown own column means not covered, and the surrounding walls are not even
        // consulted.
        if (own.isEmpty()) {
            return false;
        }
        // Feet at 64.0 need a top of 65 (above 64.9) to count as a roof; a top of 64 is the floor
        // being stood on.
        if (own.getAsInt() > feet.y() + OVERHEAD) {
            return true;
        }
        // A small epsilon keeps floating-point slop just under a whole block
        // from dropping the victim into the block below.
        int standsIn = (int) Math.floor(feet.y() + 1.0e-6);
        int walls = 0;
        for (int[] step : AROUND) {
            OptionalInt top = tops.top(x + step[0], z + step[1]);
            // Standing in block 64 with a rise of 1, a wall column's top must be at least 65.
            if (top.isPresent() && top.getAsInt() >= standsIn + WALL_RISE) {
                walls++;
            }
        }
        return walls >= WALLS_FOR_A_PIT;
    }

    /** A view of the terrain, by world column. */
    @FunctionalInterface
    public interface ColumnTops {
        /**
         * The top block of a column, when it is known.
         *
         * @param x the block column
         * @param z the block column
         */
        OptionalInt top(int x, int z);
    }

    /**
     * The ring is sampled two blocks out, not at the adjacent columns; with seven of eight needed,
     * one gap still counts as a pit.
     */
    private static final int[][] AROUND = {
            {2, 0}, {-2, 0}, {0, 2}, {0, -2}, {2, 2}, {2, -2}, {-2, 2}, {-2, -2}
    };
}

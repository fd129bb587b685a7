package italy.mlsac.net.crystal.events;

import java.util.UUID;

/**
 * Lookup of a block's collision shape by dimension and block position.
 */
@FunctionalInterface
public interface WorldView {

    BlockShape shape(UUID dimension, int x, int y, int z);

    /**
     * One block state's collision shape: {@code boxes} holds consecutive
     * groups of six cell-local coordinates (min x/y/z, max x/y/z).
     *
     * <p>{@code charges} is -1 for every non-anchor; a respawn anchor carries
     * its charge count.
     */
    record BlockShape(String key, int blockClass, int charges, boolean solid, double[] boxes) {
        /**
         * One box filling the whole cell. The array is shared by every full() shape, so it must
         * not be written.
         */
        public static final double[] FULL = { 0, 0, 0, 1, 1, 1 };
        public static final double[] NONE = new double[0];
        public static final BlockShape AIR = new BlockShape("air", 0, -1, false, NONE);

        /** Full unit cube without charges. */
        public static BlockShape full(String key) {
            return new BlockShape(key, Codes.block(key, true), -1, true, FULL);
        }

        public int boxCount() {
            // Integer division: 12 coordinates give 2 boxes, 8 give 1. Null gives 0.
            return boxes == null ? 0 : boxes.length / 6;
        }
    }
}

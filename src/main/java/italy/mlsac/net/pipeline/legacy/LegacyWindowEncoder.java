package italy.mlsac.net.pipeline.legacy;

import java.util.List;

/**
 * Encodes a rotation window as a single flatbuffers payload.
 *
 * <p>Each tick becomes a table of six float fields; the tables are collected in a vector which is
 * the only field of the root table. The vector keeps the order of the window.</p>
 */
public final class LegacyWindowEncoder {

    /** Number of fields per tick table. */
    private static final int TICK_FIELDS = 6;

    /** Number of fields of the root ({@code rotations} only). */
    private static final int SEQUENCE_FIELDS = 1;

    /**
     * Estimated size of one encoded tick, used to size the buffer.
     */
    private static final int TICK_RECORD_SIZE = 64;

    private LegacyWindowEncoder() {
    }

    /**
     * Copies the transmitted fields of each {@link LegacyDelta} to fields 0 to 5 of a table.
     *
     * @param tagTicks window of rotations, oldest first.
     * @return flatbuffers payload as bytes.
     */
    public static byte[] encode(final List<LegacyDelta> tagTicks) {
        // A tick table needs at most 28 bytes, a 16-byte vtable and a 4-byte vector slot, which is
        // 48 and within 64. For 40 ticks the buffer is 2816 bytes.
        final FlatTableWriter writer = new FlatTableWriter(256 + TICK_RECORD_SIZE * tagTicks.size());
        // Build the ticks in reverse since the buffer is written back to front.
        final int[] ticks = new int[tagTicks.size()];
        for (int i = tagTicks.size() - 1; i >= 0; i--) {
            writer.startTable(TICK_FIELDS);
            final float[] values = tagTicks.get(i).transmitted();
            for (int k = 0; k < TICK_FIELDS; k++) {
                // Zero values are omitted by the writer and read back as 0.
                writer.addFloat(k, values[k]);
            }
            // Storing at index i keeps the vector in window order despite the reverse build.
            ticks[i] = writer.endTable();
        }
        // The vector of ticks becomes field 0 of the root table.
        final int rotations = writer.tableVector(ticks);
        // The vector must be finished before startTable, since startTable records the table start
        // at the current offset.
        writer.startTable(SEQUENCE_FIELDS);
        writer.addOffsetField(0, rotations);
        final int root = writer.endTable();
        // The root table holds the vector offset, and finish prefixes the buffer with the root
        // offset.
        return writer.finish(root);
    }

}

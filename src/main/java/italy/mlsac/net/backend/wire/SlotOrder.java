package italy.mlsac.net.backend.wire;

/**
 * One session's arrangement of the wire slots: which column of the extended row
 * lands in each slot. The arrangement is a permutation fixed by the seed.
 */
public final class SlotOrder {

    private final int[] sources;

    private SlotOrder(final int[] sources) {
        this.sources = sources;
    }

    /**
     * A Fisher-Yates shuffle of the slots, driven by SplitMix64 over the seed's bits.
     *
     * @param width how many slots the arrangement fills
     */
    public static SlotOrder shuffled(final WireSeed seed, final int width) {
        // The order has its own generator over seed.bits(), so it does not depend on how far the
        // jitter stream has advanced.
        final SplitMix64 generator = new SplitMix64(seed.bits());
        final int[] order = new int[width];
        for (int slot = 0; slot < width; slot++) {
            order[slot] = slot;
        }
        // For 94 slots this makes 93 draws; each slot i is swapped with some k in [0, i].
        for (int i = width - 1; i >= 1; i--) {
            // The shift makes the draw non-negative before the remainder; k lands in [0, i].
            final int k = (int) Long.remainderUnsigned(generator.next() >>> 1, i + 1L);
            final int held = order[i];
            order[i] = order[k];
            order[k] = held;
        }
        return new SlotOrder(order);
    }

    /** Every slot of the arrangement. */
    public int width() {
        return this.sources.length;
    }

    /**
     * Which column of the extended row arrives in {@code slot}.
     *
     * @param slot a position in the arrangement
     * @return the column index in the extended row
     */
    public int sourceOf(final int slot) {
        return this.sources[slot];
    }

    /**
     * Arranges one row into the slots the server reads.
     *
     * @param row one value per slot, in extended column order
     * @return the row as it goes on the wire
     * @throws IllegalArgumentException when the row is the wrong width
     */
    public double[] arrange(final double[] row) {
        if (row.length != this.sources.length) {
            throw new IllegalArgumentException(
                    "row holds " + row.length + " values, " + this.sources.length + " expected");
        }
        final double[] placed = new double[this.sources.length];
        for (int slot = 0; slot < this.sources.length; slot++) {
            // Slot s receives column sources[s]. For example, if sources[0] is 57, column 57 goes
            // first on the wire.
            placed[slot] = row[this.sources[slot]];
        }
        return placed;
    }
}

package italy.mlsac.net.suppression.trick;

import italy.mlsac.net.suppression.chance.EngineRandom;

/** Draws a uniform order for the storage slots: entry {@code i} is the source slot for slot {@code i}. */
public final class StoragePermutation {

    private final EngineRandom random;

    public StoragePermutation(final EngineRandom random) {
        this.random = random;
    }

    public int[] draw(final int size) {
        final int[] order = new int[Math.max(0, size)];
        for (int slot = 0; slot < order.length; slot++) {
            order[slot] = slot;
        }
        // Fisher-Yates: each slot swaps with one drawn at or below it.
        for (int slot = order.length - 1; slot > 0; slot--) {
            final int other = this.random.belowBound(slot + 1);
            final int held = order[slot];
            order[slot] = order[other];
            order[other] = held;
        }
        return order;
    }
}

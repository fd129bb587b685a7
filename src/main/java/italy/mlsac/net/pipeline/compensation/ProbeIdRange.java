package italy.mlsac.net.pipeline.compensation;

import java.util.BitSet;

/**
 * The fixed band probes draw their ids from, reused cyclically.
 */
final class ProbeIdRange {
    /** The first id the band hands out. */
    static final int LOWEST = 1296826368;
    /** The last id the band hands out. */
    static final int HIGHEST = 1296891903;
    /**
     * Used as a bit mask in issue(), so it wraps correctly only while HIGHEST - LOWEST + 1 is a
     * power of two.
     */
    private static final int SPAN_MASK = HIGHEST - LOWEST;

    private final BitSet handedOut = new BitSet(SPAN_MASK + 1);
    private int outstanding;
    private int issued;

    /** Whether the id falls inside the band. */
    static boolean owns(int id) {
        return id >= LOWEST && id <= HIGHEST;
    }

    /** Hands out the next id, wrapping around the band. */
    int issue() {
        // The counter may overflow; the mask keeps the index within the band.
        final int index = this.issued++ & SPAN_MASK;
        // An id reissued before being redeemed is not counted twice.
        if (!this.handedOut.get(index)) {
            this.handedOut.set(index);
            this.outstanding++;
        }
        return LOWEST + index;
    }

    /**
     * Forgets an id we issued once it has been flushed.
     *
     * @return whether the id was one we issued and are still waiting on
     */
    boolean redeem(int id) {
        if (!owns(id)) {
            return false;
        }
        final int index = id - LOWEST;
        if (!this.handedOut.get(index)) {
            return false;
        }
        this.handedOut.clear(index);
        this.outstanding--;
        return true;
    }

    /** The ids handed out and not yet flushed. */
    int notYetFlushed() {
        return this.outstanding;
    }
}

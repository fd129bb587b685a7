package italy.mlsac.net.pipeline.compensation;

/**
 * The probes flushed toward the viewer and still awaiting an answer, kept
 * oldest first in a growable ring, with running totals of flushed and
 * answered probes.
 */
final class FlushedProbes {
    /**
     * Starting capacity; widen() doubles it whenever every slot holds a waiting probe.
     */
    private static final int INITIAL_ROOM = 16;

    private int[] ids = new int[INITIAL_ROOM];
    private long[] flushedAt = new long[INITIAL_ROOM];
    private int oldest;
    private int waiting;

    private int flushedTotal;
    private int answeredTotal;

    /** Records the moment a probe was flushed toward the viewer. */
    void flushed(int probeId, long nanos) {
        if (waiting == ids.length) {
            widen();
        }
        // The ring runs from oldest for waiting slots and wraps at the end. With 16 slots, oldest
        // 14 and 3 waiting, the new probe lands in slot 1.
        final int slot = (this.oldest + this.waiting) % ids.length;
        this.ids[slot] = probeId;
        this.flushedAt[slot] = nanos;
        this.waiting++;
        this.flushedTotal++;
    }

    /**
     * A probe's position among the outstanding ones, {@code 0} being the
     * oldest, or {@code -1} when that probe is not one we are waiting on.
     */
    int positionOf(int probeId) {
        // The scan runs oldest first, so if an id appears twice, the older entry wins.
        for (int i = 0; i < this.waiting; i++) {
            if (this.ids[(this.oldest + i) % ids.length] == probeId) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Retires a probe and every older one.
     *
     * @return flush moment of the probe that was asked for
     * @param position a position {@link #positionOf} found
     */
    long retireThrough(int position) {
        // Precondition: position is a fresh positionOf result with no flush or retire in between,
        // so it lies in 0..waiting-1.
        final long flushedAt = this.flushedAt[(this.oldest + position) % ids.length];
        final int answered = position + 1;
        this.oldest = (this.oldest + answered) % ids.length;
        this.waiting -= answered;
        this.answeredTotal += answered;
        return flushedAt;
    }

    int flushedTotal() {
        return this.flushedTotal;
    }

    int answeredTotal() {
        return this.answeredTotal;
    }

    /** Doubles the ring, laying the waiting probes out from index zero. */
    private void widen() {
        final int[] moreIds = new int[this.ids.length * 2];
        final long[] moreFlushedAt = new long[moreIds.length];
        // The modulo still uses the old length, because the arrays are swapped only after the
        // copy. Resetting oldest must also wait until then.
        for (int i = 0; i < this.waiting; i++) {
            moreIds[i] = this.ids[(this.oldest + i) % ids.length];
            moreFlushedAt[i] = this.flushedAt[(this.oldest + i) % ids.length];
        }
        this.ids = moreIds;
        this.flushedAt = moreFlushedAt;
        this.oldest = 0;
    }
}

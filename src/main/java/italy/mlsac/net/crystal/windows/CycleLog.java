package italy.mlsac.net.crystal.windows;

/**
 * A ring of cycles, numbered from 1. Each entry keeps the cycle's start boundary, its enemy and distance,
 * its flags and the counts as they stood when it opened. Once the ring wraps, the oldest cycles are no
 * longer available ({@link #has(long)}).
 */
final class CycleLog {

    static final int PLACED = 0x1;
    static final int SPAWNED = 0x2;
    static final int ATTACKED = 0x4;
    static final int DESTROYED = 0x8;

    /**
     * The anchor-only flags sit above the crystal bits, so one int can hold either kind's flags,
     * with PLACED shared by both.
     */
    static final int CHARGED = 0x10;
    static final int DETONATED = 0x20;

    /** All flags of a complete crystal cycle. */
    static final int CRYSTAL_FULL = PLACED | SPAWNED | ATTACKED | DESTROYED;

    /** All flags of a complete anchor cycle. */
    static final int ANCHOR_FULL = PLACED | CHARGED | DETONATED;

    private final int capacity;
    private final long[] seq;
    private final long[] time;
    private final long[] tick;
    private final long[] index;
    private final int[] enemy;
    private final double[] dist;
    private final int[] flags;
    private final long[] before;
    private long count;

    CycleLog(int capacity) {
        this.capacity = capacity;
        this.seq = new long[capacity];
        this.time = new long[capacity];
        this.tick = new long[capacity];
        this.index = new long[capacity];
        this.enemy = new int[capacity];
        this.dist = new double[capacity];
        this.flags = new int[capacity];
        // Flat storage: slot s holds its N counts at [s * N, s * N + N).
        this.before = new long[capacity * Counts.N];
    }

    void reset() {
        // Only the counter is cleared. Old slots keep their contents, but has() no longer admits
        // them, and numbering restarts at 1.
        count = 0;
    }

    /** Records a cycle when it opens and returns its number. */
    long add(Bound start, int enemyId, double enemyDist, int initialFlags) {
        // Cycle n lives in slot (n - 1) % capacity. With capacity 4, cycle 5 overwrites cycle 1.
        int slot = (int) (count % capacity);
        seq[slot] = start.seq();
        time[slot] = start.ns();
        tick[slot] = start.tick();
        index[slot] = start.index();
        enemy[slot] = enemyId;
        dist[slot] = enemyDist;
        flags[slot] = initialFlags;
        // The counts are copied into the ring, so later changes to the start bound's array do not
        // alter the stored snapshot.
        System.arraycopy(start.counts(), 0, before, slot * Counts.N, Counts.N);
        return ++count;
    }

    long count() {
        return count;
    }

    long oldestNumber() {
        // With capacity 4 and count 10, cycles 7 to 10 are held. Before the ring wraps, the oldest
        // is 1.
        return Math.max(1, count - capacity + 1);
    }

    boolean has(long number) {
        return number >= 1 && number >= oldestNumber() && number <= count;
    }

    /**
     * The per-cycle accessors do not check has(). An evicted number reads whatever newer cycle now
     * occupies its slot, so callers check has() first.
     */
    private int slot(long number) {
        return (int) ((number - 1) % capacity);
    }

    /** The instant the cycle opened. */
    long time(long number) { return time[slot(number)]; }

    int enemy(long number) {
        return enemy[slot(number)];
    }

    double dist(long number) {
        return dist[slot(number)];
    }

    int flags(long number) {
        return flags[slot(number)];
    }

    /** Sets a flag on a cycle; true only when this call completes the {@code full} mask. */
    boolean mark(long number, int flag, int full) {
        if (!has(number)) return false;
        int s = slot(number);
        int old = flags[s];
        flags[s] = old | flag;
        // True only on the transition into full. Marking an already complete cycle again returns
        // false.
        return (old & full) != full && (flags[s] & full) == full;
    }

    /** The cycle's own start as a {@link Bound}, carrying the counts it was opened at. */
    Bound bound(long number) {
        int s = slot(number);
        // Each call returns a fresh counts array, so the caller may modify it.
        long[] c = new long[Counts.N];
        System.arraycopy(before, s * Counts.N, c, 0, Counts.N);
        return new Bound(seq[s], time[s], tick[s], index[s],  c);
    }

}

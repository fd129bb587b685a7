package italy.mlsac.net.crystal.windows;

import java.util.ArrayList;
import java.util.List;

/**
 * A ring of signals with their times and the counts as they stood before each one. Indices grow from 0;
 * once the ring wraps, only the last {@code capacity} indices are held.
 */
final class History {

    private final int capacity;
    private final Signal[] signals;
    private final long[] times;
    private final long[] before;
    private long count;

    History(int capacity) {
        this.capacity = capacity;
        this.signals = new Signal[capacity];
        this.times = new long[capacity];
        this.before = new long[capacity * Counts.N];
    }

    /** Stores the signal with its time and the counts before it, and returns its index. */
    long push(Signal s, long time, long[] counts) {
        // Index i lives in slot i % capacity. With capacity 8, index 9 overwrites index 1.
        int slot = (int) (count % capacity);
        signals[slot] = s;
        times[slot] = time;
        System.arraycopy(counts, 0, before, slot * Counts.N, Counts.N);
        // The first signal gets index 0, unlike CycleLog, which numbers from 1.
        return count++;
    }

    long count() {
        return count;
    }

    long oldest() {
        // With capacity 8 and count 20, indices 12 to 19 are held.
        return Math.max(0, count - capacity);
    }

    long latest() {
        return count - 1;
    }

    boolean has(long index) {
        return index >= oldest() && index < count;
    }

    /**
     * These lookups do not check has(). An index outside the held range reads whatever now
     * occupies its slot.
     */
    Signal signal(long index) {
        return signals[(int) (index % capacity)];
    }

    long time(long index) { return times[(int) (index % capacity)]; }

    /** Counts as they stood before this signal. */
    long[] before(long index) {
        long[] out = new long[Counts.N];
        System.arraycopy(before, (int) (index % capacity) * Counts.N, out, 0, Counts.N);
        return out;
    }

    /** Counts as they stood just after this signal: the next signal's before, or the current counts for the latest. */
    long[] after(long index, long[] current) {
        // after(3) equals before(4). The latest index has no successor, so the current counts are
        // copied, as they are for any index beyond it.
        return index >= latest() ? current.clone() : before(index + 1);
    }

    /** First held index whose time is at or after {@code time}; {@link #count()} if none. */
    long firstAtOrAfter(long time) {
        // The binary search assumes times do not decrease across held indices.
        long lo = oldest(), hi = count;
        while (lo < hi) {
            // The unsigned shift keeps the midpoint correct even if lo + hi overflows.
            long mid = (lo + hi) >>> 1;
            if (time(mid) < time) lo = mid + 1; else hi = mid;
        }
        return lo;
    }

    /** Last held index whose time is at or before {@code time}; one below {@link #oldest()} if none. */
    long lastAtOrBefore(long time) {
        long lo = oldest(), hi = count;
        while (lo < hi) {
            long mid = (lo + hi) >>> 1;
            if (time(mid) <= time) lo = mid + 1; else hi = mid;
        }
        // When nothing qualifies this returns oldest() - 1, which fails has().
        return lo - 1;
    }

    /** A start boundary at this signal, carrying the counts before it. */
    Bound start(long index, long ns) {
        Signal s = signal(index);
        return new Bound(s.seq, ns, s.serverTick, index, before(index));
    }

    /** An end boundary at this signal, carrying the counts after it, so that start and end difference
     * to the slice's own totals. */
    Bound end(long index, long ns, long[] current) {
        // Differencing start(i) and end(j) counts gives the totals of signals i through j
        // inclusive.
        Signal s = signal(index);
        return new Bound(s.seq, ns, s.serverTick, index, after(index, current));
    }

    /** Ascending signals in [from, to], clamped to what the ring still holds. */
    List<Signal> range(long from, long to) {
        long a = Math.max(from, oldest()), b = Math.min(to, latest());
        // The list is empty when from exceeds to or the range lies wholly outside the ring.
        List<Signal> out = new ArrayList<>((int) Math.max(0, b - a + 1));
        for (long i = a; i <= b; i++) out.add(signal(i));
        return out;
    }

}

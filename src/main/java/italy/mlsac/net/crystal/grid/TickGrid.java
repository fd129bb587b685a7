package italy.mlsac.net.crystal.grid;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Online per-event feature ring. Rows are consumed one at a time in ingest
 * order; same-tick stimulus echoes collapse into the previous event. Any seq
 * window becomes a grid of T ticks by C channels, right-aligned so that the
 * window's last event tick lands in the final row.
 *
 * retainedBytes() is the cost model: 82 bytes per slot. Contexts and pop acks
 * are matched by event seq, so a context arriving after its event has been
 * evicted is dropped and counted as missed.
 */
public final class TickGrid {
    public static final int DEFAULT_CAPACITY = 8192;
    private static final int T = 256;
    private static final int C = GridSpec.C;

    // bounds on tracked spawns and on spawns/pops waiting for a ping ack
    public static final int MAX_SPAWNS = 2048;
    public static final int MAX_PENDING_SPAWNS = 4096;

    // totem threat bits, packed per slot
    private static final int B_CLICK = 1;
    private static final int B_CLOSE = 1 << 1;
    private static final int B_SWAP40 = 1 << 2;
    private static final int B_SWAP_HOT = 1 << 3;
    private static final int B_QUICK = 1 << 4;
    private static final int B_PICKUP = 1 << 5;
    private static final int B_OTHER_CLICK = 1 << 6;
    private static final int B_FSWAP = 1 << 7;
    private static final int B_TO_OFF = 1 << 8;
    private static final int B_BEFORE = 1 << 9;
    private static final int B_NEW = 1 << 10;
    private static final int B_ACTION = 1 << 11;
    private static final int B_OFF_TOTEM = 1 << 12;
    private static final int B_MAIN_TOTEM = 1 << 13;
    private static final int B_CANCEL_DIG = 1 << 14;
    // each set bit adds one to the channel at the same index, per tick
    private static final int[] COUNT_BITS = {
        B_CLICK, B_CLOSE, B_SWAP40, B_SWAP_HOT, B_QUICK,
        B_PICKUP, B_OTHER_CLICK, B_FSWAP, B_TO_OFF, B_BEFORE,
    };
    private static final int[] COUNT_CHANNELS = {
        GridSpec.INV_CLICK, GridSpec.INV_CLOSE, GridSpec.INV_SWAP40,
        GridSpec.INV_SWAP_HOT, GridSpec.INV_QUICK_MOVE, GridSpec.INV_PICKUP,
        GridSpec.INV_OTHER_CLICK, GridSpec.F_SWAP, GridSpec.TO_OFFHAND,
        GridSpec.BEFORE_ACK,
    };

    private final int capacity;

    /** Optional flare-grid-6 ring; null unless enabled, in which case it
     *  never ingests a row. */
    private final GridSix six;

    // event ring
    private final long[] seq;
    private final long[] ct;
    private final int[] mask;
    private final float[] pending;
    // context ring
    private final long[] ctxSeq;
    private final float[] ang;
    private final float[] snap;
    private final float[] wall;
    private final boolean[] hidden;
    // spawn-to-hit reaction
    private final float[] react;
    private final boolean[] hasReact;
    // totem threat bits
    private final int[] tbits;
    private final float[] closeGap;
    private final float[] clickGap;
    private final float[] sessionAge;
    /** Ring of popping-ping acks: seq and client tick of each pong that
     *  resolved at least one popping ping. */
    private final long[] ackSeq;
    private final long[] ackCt;
    // acks recorded so far
    private long acks;

    // crystal spawns by entity id, oldest evicted first
    private final Map<Integer, Spawn> spawns = new LinkedHashMap<>(64, 0.75f, false) {
        protected boolean removeEldestEntry(Map.Entry<Integer, Spawn> eldest) {
            return size() > MAX_SPAWNS;
        }
    };
    /** Self-popping ping debt: markers carry no identity, so a FIFO queue
     *  binds them to the next transaction like spawns. */
    private int popUnbound;
    private ArrayDeque<Long> popBound = new ArrayDeque<>();
    private long lastActionNs = Long.MIN_VALUE;
    private long sessionStartNs = Long.MIN_VALUE;
    // spawns awaiting the next ping, then spawns bound to a ping txn
    private ArrayDeque<Spawn> unbound = new ArrayDeque<>();
    private ArrayDeque<Spawn> bound = new ArrayDeque<>();

    private long count;                             // events ingested
    private long evictedSeq = Long.MIN_VALUE;       // highest seq overwritten
    private boolean prevStim;
    private String prevType;
    private long prevCt = Long.MIN_VALUE;
    // counters reported by stats()
    private long rows;
    private long collapsed;
    private long contexts;
    private long contextMissed;
    private long builds;
    private long clippedBuilds;
    /** buildLive calls that returned the flare-grid-2 grid because the six ring
     *  no longer covers the window start. */
    private long sixFallbacks;
    private long outOfOrder;
    private long lastSeq = Long.MIN_VALUE;

    public TickGrid() {
        this(DEFAULT_CAPACITY);
    }

    public TickGrid(int capacity) {
        this(capacity, false);
    }

    /** {@code six=true} adds the flare-grid-6 ring; the flare-grid-2 build
     *  is unchanged either way. */
    public TickGrid(int capacity, boolean six) {
        // Capacity is never below T, so a full-length window can fit in the ring.
        this.capacity = Math.max(T, capacity);
        this.six = six ? new GridSix(this.capacity) : null;
        seq = new long[this.capacity];
        ct = new long[this.capacity];
        mask = new int[this.capacity];
        pending = new float[this.capacity];
        ctxSeq = new long[this.capacity];
        ang = new float[this.capacity];
        snap = new float[this.capacity];
        wall = new float[this.capacity];
        hidden = new boolean[this.capacity];
        react = new float[this.capacity];
        hasReact = new boolean[this.capacity];
        tbits = new int[this.capacity];
        closeGap = new float[this.capacity];
        clickGap = new float[this.capacity];
        sessionAge = new float[this.capacity];
        ackSeq = new long[this.capacity];
        ackCt = new long[this.capacity];
    }

    /** Single-threaded ingest: rows must arrive in ingest order. */
    public void accept(GridRow r) {
        if (r == null) {
            return;
        }
        rows++;
        switch (r.role) {
            case EVENT -> event(r);
            case CONTEXT -> context(r);
            case PING -> ping(r);
            case PONG -> pong(r);
        }
    }

    private void event(GridRow r) {
        // Only two consecutive stimulus rows of the same type on the same client tick collapse.
        // The prev* fields are updated even for rows dropped below, so a dropped row still becomes
        // the comparison base.
        boolean same = r.stimulus && prevStim && r.type.equals(prevType) && r.ct == prevCt;
        prevStim = r.stimulus;
        prevType = r.type;
        prevCt = r.ct;

        // Spawns and self-pops are recorded before the collapse and order checks. A collapsed or
        // out-of-order row still opens a spawn or a pop debt.
        if (r.spawnCrystal) {
            Spawn s = new Spawn();
            if (six != null) {
                s.six = six.spawn(r);
            }
            spawns.put(r.entityId, s);
            unbound.addLast(s);
            if (unbound.size() > MAX_PENDING_SPAWNS) {
                unbound.pollFirst(); // drop the oldest pending spawn
            }
        }
        // Pop debt, pending or bound, is capped at MAX_PENDING_SPAWNS, and further self-pops are
        // not counted.
        if (r.selfPop && popUnbound + popBound.size() < MAX_PENDING_SPAWNS) {
            popUnbound++;
        }

        if (same) {
            collapsed++; // echo of the previous event gets no slot
            return;
        }
        // Every ring lookup does a binary search from oldest() to count-1, so seq must strictly
        // increase across stored slots. A row that breaks this is counted and never stored.
        if (lastSeq != Long.MIN_VALUE && r.seq <= lastSeq) {
            outOfOrder++; // dropped rather than mis-slotted
            return;
        }
        lastSeq = r.seq;

        float tok = 0f;
        boolean hr = false;
        if (r.attackCrystal) {
            Spawn s = spawns.get(r.entityId);
            if (s != null) {
                hr = true;
                if (s.resolved) {
                    // The reaction time is clamped to ±1000 ms and stored in units of 100 ms. For
                    // example, 250 ms becomes 2.5, and a pong 3 s before the hit stores 10.
                    double ms = (r.elapsedNs - s.pongNs) / 1e6;
                    tok = (float) (Math.min(Math.max(ms, -1000.0), 1000.0) / 100.0);
                } else {
                    tok = -1f; // spawn not yet acknowledged
                }
            }
        }

        int bits = 0;
        float cg = 0f;
        float kg = 0f;
        float age = 0f;
        if (r.action) {
            bits |= B_ACTION;
            boolean hasGap = lastActionNs != Long.MIN_VALUE;
            long gap = hasGap ? r.elapsedNs - lastActionNs : 0;
            if (r.type.equals("a:window_click") && r.window == 0) {
                bits |= B_CLICK | clickMode(r);
                if (r.totemToOffhand) {
                    bits |= B_TO_OFF;
                }
                // a session starts at the first click after a close;
                // its age decays with elapsed milliseconds
                if (sessionStartNs == Long.MIN_VALUE) {
                    sessionStartNs = r.elapsedNs;
                    bits |= B_NEW;
                }
                // A session's age falls from 1 with a 50 ms scale. For example, 100 ms after the
                // first click it is 1/(1+2) ≈ 0.333.
                age = (float) (1.0 / (1.0 + Math.max(r.elapsedNs - sessionStartNs, 0) / 1e6 / 50.0));
                kg = hasGap ? gapValue(gap, 5.0) : 0f;
            } else if (r.type.equals("a:close_window") && r.window == 0) {
                bits |= B_CLOSE;
                cg = hasGap ? gapValue(gap, 5.0) : 0f;
                sessionStartNs = Long.MIN_VALUE; // session ends at close
            } else if (r.type.equals("a:dig:swap_item_with_offhand")) {
                bits |= B_FSWAP;
                if (r.mainClass == 5) {
                    bits |= B_TO_OFF;
                }
            } else if (r.type.equals("a:dig:cancelled_digging")) {
                bits |= B_CANCEL_DIG;
            }
            // This is set while any self-pop is still unacknowledged by a pong.
            if (popUnbound > 0 || !popBound.isEmpty()) {
                bits |= B_BEFORE;
            }
            if (r.offClass == 5) {
                bits |= B_OFF_TOTEM;
            }
            if (r.mainClass == 5) {
                bits |= B_MAIN_TOTEM;
            }
            // The gap is measured from the previous action of any type, not the previous click or
            // close.
            lastActionNs = r.elapsedNs;
        }

        int i = (int) (count % capacity);
        if (count >= capacity) {
            // The evicted seq is read before the slot is overwritten.
            evictedSeq = seq[i];
        }
        seq[i] = r.seq;
        ct[i] = r.ct;
        mask[i] = GridSpec.mask(r.type, r.item);
        pending[i] = r.pending;
        // a reused slot drops any context from the evicted occupant
        ctxSeq[i] = -1;
        ang[i] = 0f;
        snap[i] = 0f;
        wall[i] = 0f;
        hidden[i] = false;
        react[i] = tok;
        hasReact[i] = hr;
        tbits[i] = bits;
        closeGap[i] = cg;
        clickGap[i] = kg;
        sessionAge[i] = age;
        count++;
        if (six != null) {
            // only crystal attacks look up their entity's spawn
            Spawn s = r.attackCrystal ? spawns.get(r.entityId) : null;
            six.event(r, s == null ? null : s.six);
        }
    }

    private static int clickMode(GridRow r) {
        return switch (r.mode) {
            case "swap" -> r.button == 40 ? B_SWAP40
                : (r.button >= 0 && r.button <= 8 ? B_SWAP_HOT : 0);
            case "quick_move" -> B_QUICK;
            case "pickup" -> B_PICKUP;
            default -> B_OTHER_CLICK;
        };
    }

    /** Maps a gap to (0, 1]: 1 / (1 + ms / scaleMs). */
    private static float gapValue(long gapNs, double scaleMs) {
        // A negative gap is treated as 0, giving 1. With the 5 ms scale, a 10 ms gap gives 1/3.
        double ms = Math.max(gapNs, 0) / 1e6;
        return (float) (1.0 / (1.0 + ms / scaleMs));
    }

    private void context(GridRow r) {
        if (six != null) {
            six.context(r);
        }
        int i = find(r.refSeq);
        if (i < 0) {
            contextMissed++; // hit evicted from (or never in) the ring
            return;
        }
        // ctxSeq is -1 until a context lands, so only the first context for an event is kept.
        if (ctxSeq[i] >= 0) {
            // keep the first context
            return;
        }
        contexts++;
        ctxSeq[i] = r.seq;
        ang[i] = r.angPost;
        snap[i] = r.snap;
        // a cancelled dig keeps no wall/face context
        if ((tbits[i] & B_CANCEL_DIG) == 0) {
            wall[i] = r.wall;
            hidden[i] = r.faceHidden;
        }
    }

    private void ping(GridRow r) {
        if (six != null) {
            six.ping(r);
        }
        Spawn s;
        // Every spawn still waiting binds to this ping's txn, so spawns between two pings share
        // one txn.
        while ((s = unbound.pollFirst()) != null) {
            s.txn = r.txn;
            bound.addLast(s);
            if (bound.size() > MAX_PENDING_SPAWNS) {
                bound.pollFirst(); // drop the oldest bound spawn
            }
        }
        while (popUnbound > 0) {
            popUnbound--;
            popBound.addLast(r.txn);
        }
    }

    private void pong(GridRow r) {
        if (six != null) {
            six.pong(r);
        }
        popPong(r);
        if (bound.isEmpty()) {
            return;
        }
        ArrayDeque<Spawn> keep = new ArrayDeque<>();
        Spawn s;
        while ((s = bound.pollFirst()) != null) {
            // Txns are treated as increasing. A pong resolves every spawn bound to its own or an
            // earlier txn, and later ones stay queued in their original order.
            if (s.txn <= r.txn) {
                s.resolved = true;
                s.pongNs = r.elapsedNs;
            } else {
                keep.addLast(s); // a later txn still in flight, order kept
            }
        }
        bound = keep;
    }

    /** Resolves the popping pings covered by this pong and, if any were,
     *  records one ack marker. */
    private void popPong(GridRow r) {
        if (popBound.isEmpty()) {
            return;
        }
        boolean acked = false;
        ArrayDeque<Long> keep = new ArrayDeque<>();
        Long t;
        while ((t = popBound.pollFirst()) != null) {
            if (t <= r.txn) {
                // A single pong covering several popping pings records one marker.
                acked = true; // one ack resolves every popping ping it covers
            } else {
                keep.addLast(t);
            }
        }
        popBound = keep;
        if (acked) {
            // The ack ring overwrites its oldest marker once acks exceeds capacity.
            int a = (int) (acks % capacity);
            ackSeq[a] = r.seq;
            ackCt[a] = r.ct;
            acks++;
        }
    }

    // ---- window assembly ----

    private long oldest() {
        return Math.max(0, count - capacity);
    }

    /** Ring slot holding {@code target}, or -1 if absent (not yet arrived,
     *  or already overwritten). */
    private int find(long target) {
        long lo = oldest();
        long hi = count - 1;
        while (lo <= hi) {
            // The unsigned shift keeps the midpoint non-negative even if lo+hi overflows.
            long mid = (lo + hi) >>> 1;
            long v = seq[(int) (mid % capacity)];
            if (v < target) {
                lo = mid + 1;
            } else if (v > target) {
                hi = mid - 1;
            } else {
                return (int) (mid % capacity);
            }
        }
        return -1;
    }

    private long lowerBound(long target) {
        long lo = oldest();
        long hi = count;
        while (lo < hi) {
            long mid = (lo + hi) >>> 1;
            if (seq[(int) (mid % capacity)] < target) {
                lo = mid + 1;
            } else {
                hi = mid;
            }
        }
        return lo;
    }

    private long upperBound(long target) {
        long lo = oldest();
        long hi = count;
        while (lo < hi) {
            long mid = (lo + hi) >>> 1;
            if (seq[(int) (mid % capacity)] <= target) {
                lo = mid + 1;
            } else {
                hi = mid;
            }
        }
        return lo;
    }

    /** A grid and its metadata: {@link #grid()} is the model input,
     *  {@link #raw()} the pre-transform values, and {@code spec} names the
     *  channel layout ("flare-grid-2" or "flare-grid-6"). */
    public record Result(float[] raw, float[] grid, int tl, int length,
                         boolean clipped, int events, String spec, int channels) {
        /** The {@code flare-grid-2} form with {@code GridSpec.C} channels. */
        public Result(float[] raw, float[] grid, int tl, int length,
                      boolean clipped, int events) {
            this(raw, grid, tl, length, clipped, events,
                "flare-grid-2", GridSpec.C);
        }

        /** The last {@code length} rows of the grid. */
        public float[] input() {
            // length is at least 1, so this always returns at least one row.
            return Arrays.copyOfRange(grid, (T - length) * channels, T * channels);
        }
    }

    /** Assembles the grid for the events with seq in [start, end]; the last
     *  event's tick is the final row.
     *
     *  @param start first seq of the window
     *  @param end last seq of the window
     *  @param nomStart first seq of the nominal span
     *  @param nomEnd last seq of the nominal span */
    public Result build(long start, long end, long nomStart, long nomEnd) {
        builds++;
        float[] raw = new float[T * C];
        // Some slot at or after the window start has been overwritten, so leading events of the
        // window are missing from the grid.
        boolean clipped = evictedSeq != Long.MIN_VALUE && evictedSeq >= start;
        if (clipped) {
            clippedBuilds++;
        }
        long lo = lowerBound(start);
        long hi = upperBound(end);
        // An empty window gives tl=0, length 1, no PRESENT rows and zero events.
        if (hi <= lo) {
            return new Result(raw, finish(raw), 0, 1, clipped, 0);
        }
        long ctFirst = ct[(int) (lo % capacity)];
        long ctLast = ct[(int) ((hi - 1) % capacity)];
        // tl is the window's tick span, capped at T. For example, ticks 100..130 give 31, and only
        // the last tl rows are marked PRESENT.
        int tl = (int) Math.min(T, ctLast - ctFirst + 1);

        for (long k = lo; k < hi; k++) {
            int i = (int) (k % capacity);
            // This places the window's last event tick at row T-1. With ctLast=130, an event at
            // tick 100 lands in row 225. Anything more than T-1 ticks earlier falls off the top.
            long b = ct[i] - ctLast + T - 1;
            if (b < 0 || b >= T) {
                continue;
            }
            int base = (int) b * C;
            int m = mask[i];
            for (int g = 0; g < GridSpec.NG; g++) {
                if (((m >> g) & 1) == 1) {
                    raw[base + g] += 1.0f;
                }
            }
            // A context counts only if it arrived by the window's end seq. A later context leaves
            // an earlier window's grid unchanged.
            if (ctxSeq[i] >= 0 && ctxSeq[i] <= end) {
                raw[base + GridSpec.ANG] = Math.max(raw[base + GridSpec.ANG], ang[i] * 30f);
                raw[base + GridSpec.SNAP] = Math.max(raw[base + GridSpec.SNAP], snap[i] * 30f);
                raw[base + GridSpec.WALL] += wall[i];
                if (hidden[i]) {
                    raw[base + GridSpec.HIDDEN] += 1.0f;
                }
            }
            if (hasReact[i]) {
                // The stored reaction is converted back to ms, floored at 0, and mapped with a 50
                // ms scale. For example, 2.5 becomes 250 ms and 1/(1+5) ≈ 0.167. An unacknowledged
                // spawn (-1) gives 1.0 plus one REACT_NEG count.
                float v = Math.max(react[i] * 100f, 0f);
                float val = 1.0f / (1.0f + v / 50.0f);
                raw[base + GridSpec.REACT_MIN] = Math.max(raw[base + GridSpec.REACT_MIN], val);
                if (react[i] < 0f) {
                    raw[base + GridSpec.REACT_NEG] += 1.0f;
                }
            }
            raw[base + GridSpec.PENDING] = Math.max(raw[base + GridSpec.PENDING], pending[i]);
            if (seq[i] >= nomStart && seq[i] <= nomEnd) {
                raw[base + GridSpec.NOMINAL] = 1.0f;
            }
            int tb = tbits[i];
            for (int c = 0; c < COUNT_BITS.length; c++) {
                if ((tb & COUNT_BITS[c]) != 0) {
                    raw[base + COUNT_CHANNELS[c]] += 1.0f;
                }
            }
            if ((tb & B_NEW) != 0) {
                raw[base + GridSpec.SESSION_NEW] = 1.0f;
            }
            if ((tb & B_CLOSE) != 0) {
                raw[base + GridSpec.CLOSE_GAP] = Math.max(raw[base + GridSpec.CLOSE_GAP], closeGap[i]);
            }
            if ((tb & B_CLICK) != 0) {
                raw[base + GridSpec.SESSION_AGE] = Math.max(raw[base + GridSpec.SESSION_AGE], sessionAge[i]);
                raw[base + GridSpec.CLICK_GAP] = Math.max(raw[base + GridSpec.CLICK_GAP], clickGap[i]);
            }
            if ((tb & B_ACTION) != 0) {
                // These are assigned rather than accumulated, so the last action in a tick sets
                // the totem flags.
                raw[base + GridSpec.OFF_TOTEM] = (tb & B_OFF_TOTEM) != 0 ? 1f : 0f;
                raw[base + GridSpec.MAIN_TOTEM] = (tb & B_MAIN_TOTEM) != 0 ? 1f : 0f;
            }
        }
        // stamp the pop acks whose pong falls inside the window
        long ackLo = Math.max(0, acks - capacity);
        for (long k = ackLo; k < acks; k++) {
            int a = (int) (k % capacity);
            if (ackSeq[a] >= start && ackSeq[a] <= end) {
                long b = ackCt[a] - ctLast + T - 1;
                if (b >= 0 && b < T) {
                    raw[(int) b * C + GridSpec.POP_ACK] = 1.0f;
                }
            }
        }
        for (int b = Math.max(0, T - tl); b < T; b++) {
            raw[b * C + GridSpec.PRESENT] = 1.0f;
        }
        return new Result(raw, finish(raw), tl, Math.max(tl, 1), clipped,
            (int) (hi - lo));
    }

    /** True when constructed with the flare-grid-6 ring. */
    public boolean six() {
        return six != null;
    }

    /** Extends the flare-grid-2 build to flare-grid-6 when the six ring still
     *  covers the window, else returns the flare-grid-2 grid with its own spec
     *  tag and counts the fallback. */
    public Result buildLive(long start, long end, long nomStart, long nomEnd) {
        Result two = build(start, end, nomStart, nomEnd);
        if (six != null && !two.clipped()) {
            if (six.clipped(start)) {
                sixFallbacks++;
                return two;
            }
            return extend6(two, start, end);
        }
        return two;
    }

    /** Always extends to flare-grid-6; the result's clipped flag reports
     *  when the six ring does not cover the window. */
    public Result build6(long start, long end, long nomStart, long nomEnd) {
        return extend6(build(start, end, nomStart, nomEnd), start, end);
    }

    private Result extend6(Result two, long start, long end) {
        int c6 = GridSpec6.C;
        float[] raw = new float[T * c6];
        float[] x = new float[T * c6];
        float[] r2 = two.raw();
        float[] g2 = two.grid();
        for (int b = 0; b < T; b++) {
            // the first C channels of each row come from the flare-grid-2 grid
            System.arraycopy(r2, b * C, raw, b * c6, C);
            System.arraycopy(g2, b * C, x, b * c6, C);
        }
        // Clipped when either ring misses the window start, or when no six ring exists.
        boolean clipped = two.clipped() || six == null || six.clipped(start);
        // tl>0 only when build found events, so hi-1 is a valid ring position here.
        if (six != null && two.tl() > 0) {
            long hi = upperBound(end);
            six.build(raw, x, start, end,
                ct[(int) ((hi - 1) % capacity)], two.tl());
        }
        return new Result(raw, x, two.tl(), two.length(), clipped,
            two.events(), "flare-grid-6", c6);
    }

    /** log1p on group and totem counts, /30 on angle and snap. Returns a
     *  fresh array; the raw view is kept. */
    static float[] finish(float[] raw) {
        // Cloning keeps raw untransformed for Result.raw(). For example, 3 clicks become log1p(3)
        // ≈ 1.386.
        float[] x = raw.clone();
        for (int b = 0; b < T; b++) {
            int base = b * C;
            for (int g = 0; g < GridSpec.NG; g++) {
                x[base + g] = (float) Math.log1p(x[base + g]);
            }
            // raw holds angle and snap times 30, so this returns the per-tick maximum of the
            // stored values.
            x[base + GridSpec.ANG] = x[base + GridSpec.ANG] / 30f;
            x[base + GridSpec.SNAP] = x[base + GridSpec.SNAP] / 30f;
            for (int c : GridSpec.TOTEM_COUNTS) {
                x[base + c] = (float) Math.log1p(x[base + c]);
            }
        }
        return x;
    }

    public Map<String, Object> stats() {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("grid_rows", rows);
        m.put("grid_events", count);
        m.put("grid_collapsed", collapsed);
        m.put("grid_contexts", contexts);
        m.put("grid_context_missed", contextMissed);
        m.put("grid_builds", builds);
        m.put("grid_clipped", clippedBuilds);
        m.put("grid_six_fallback", sixFallbacks);
        m.put("grid_out_of_order", outOfOrder);
        m.put("grid_capacity", capacity);
        return m;
    }

    /** The cost model: the flare-grid-2 rings plus, when six is on, the
     *  GridSix ring. */
    public static long retainedBytes(int capacity, boolean six) {
        return retainedBytes(capacity) + (six ? GridSix.retainedBytes(Math.max(T, capacity)) : 0);
    }

    /** 82 B per slot. */
    public static long retainedBytes(int capacity) {
        // 82 is the sum of one element from each per-slot array: five longs (40), eight floats
        // (32), two ints (8) and two booleans at one byte each (2). Adding or removing a per-slot
        // array means changing this figure.
        return Math.max(T, capacity) * 82L;
    }

    private static final class Spawn {
        long txn = -1;
        boolean resolved;
        long pongNs;
        GridSix.Ack six;
    }
}

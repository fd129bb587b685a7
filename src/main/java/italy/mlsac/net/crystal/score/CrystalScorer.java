/*
 * Filters each finished window that a session's grid hook reports, builds a JSON body for it and
 * passes the bytes to the backend function. It then routes the asynchronous reply to the outlet as
 * a verdict or a disabled notice. A window is dropped, in this order, when its kind is not scored,
 * its grid was clipped, its fv_valid cell is 0, a pause is running, or the in-flight limit is
 * reached, and each exit bumps one counter that stats() reports. The in-flight count, the error
 * streak and the pause deadline are shared between the caller's thread and the thread completing
 * the reply future.
 */
package italy.mlsac.net.crystal.score;

import italy.mlsac.net.backend.FlareReply;
import italy.mlsac.net.crystal.grid.TickGrid;
import italy.mlsac.net.crystal.session.CrystalSession;
import italy.mlsac.net.crystal.windows.Window;
import italy.mlsac.net.crystal.windows.WindowTables;
import italy.mlsac.net.detection.CrystalVerdict;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Function;
import java.util.function.LongSupplier;
import java.util.function.Predicate;
import java.util.function.Supplier;

/**
 * Sends finished grid windows to the backend and hands the verdicts to the
 * {@link Outlet}.
 *
 * <p>Failures (thrown while building or sending, failed or unknown replies)
 * only drop the window. A disabled reply turns into a local cooldown, and
 * repeated failures into a short pause. At most {@link #MAX_IN_FLIGHT}
 * windows are pending at once.
 */
public final class CrystalScorer implements CrystalSession.GridHook {
    /**
     * Stays -1 when the column list has no fv_valid, and valid() then returns -1 (unknown) for
     * every row.
     */
    private static final int VALID_INDEX = WindowTables.windowColumns()
        .indexOf("fv_valid");
    private static final String FEATURE_PREFIX = "f_to_";
    /**
     * FEATURE_NAMES and FEATURE_INDEX are parallel and in column order: the i-th name is the
     * column found at FEATURE_INDEX[i]. Both are filled once in the static block below.
     */
    private static final List<String> FEATURE_NAMES = new ArrayList<>();
    private static final int[] FEATURE_INDEX;

    static {
        List<String> columns = WindowTables.windowColumns();
        List<Integer> idx = new ArrayList<>();
        for (int i = 0; i < columns.size(); i++) {
            if (columns.get(i).startsWith(FEATURE_PREFIX)) {
                FEATURE_NAMES.add(columns.get(i));
                idx.add(i);
            }
        }
        FEATURE_INDEX = idx.stream().mapToInt(Integer::intValue).toArray();
    }

    public static final int MAX_IN_FLIGHT = 16;
    /** Consecutive failures before a short local pause. */
    public static final int ERRORS_BEFORE_PAUSE = 5;
    /**
     * 600000 ms after a disabled reply, and 60000 ms after an error streak.
     */
    public static final long DISABLED_PAUSE_MILLIS = 10L * 60L * 1000L;
    public static final long ERROR_PAUSE_MILLIS = 60L * 1000L;

    /**
     * Receives the UTF-8 JSON body of one window and returns a future of the backend's reply.
     */
    private final Function<byte[], CompletableFuture<FlareReply>> backend;
    private final Predicate<String> kindScored;
    private final Outlet outlet;
    private final String pluginVersion;
    /**
     * Milliseconds; used both for pause deadlines and for the window's "t" field.
     */
    private final LongSupplier clock;

    private final AtomicInteger inFlight = new AtomicInteger();
    private final AtomicInteger consecutiveErrors = new AtomicInteger();
    /**
     * Deadline on the clock; window() drops every window while the clock reads below it, and each
     * new pause overwrites it.
     */
    private volatile long pausedUntil = 0L;
    // The preset name is read on every send.
    private volatile Supplier<Optional<String>> preset = Optional::empty;

    private final AtomicLong windows = new AtomicLong();
    private final AtomicLong skippedKind = new AtomicLong();
    private final AtomicLong clipped = new AtomicLong();
    private final AtomicLong invalid = new AtomicLong();
    private final AtomicLong sent = new AtomicLong();
    private final AtomicLong sentSix = new AtomicLong();
    private final AtomicLong scored = new AtomicLong();
    private final AtomicLong dropped = new AtomicLong();
    private final AtomicLong limited = new AtomicLong();
    private final AtomicLong failed = new AtomicLong();
    private final AtomicLong buildNanos = new AtomicLong();

    public CrystalScorer(Function<byte[], CompletableFuture<FlareReply>> backend,
                         Predicate<String> kindScored, Outlet outlet,
                         String pluginVersion, LongSupplier clockMillis) {
        this.backend = backend;
        this.kindScored = kindScored;
        this.outlet = outlet;
        // A null version becomes an empty string, so plugin_version is always written as a string.
        this.pluginVersion = pluginVersion == null ? "" : pluginVersion;
        this.clock = clockMillis;
    }

    /** Live preset-name source; see {@link #preset}. */
    public void presetName(Supplier<Optional<String>> source) {
        this.preset = source == null ? Optional::empty : source;
    }

    /** {@code fv_valid} cell: 1 trustworthy, 0 not, -1 unknown. */
    public static int valid(Object[] values) {
        // Also returns -1 for a row too short to hold the fv_valid column.
        if (values == null || VALID_INDEX < 0 || VALID_INDEX >= values.length) {
            return -1;
        }
        Object v = values[VALID_INDEX];
        if (v instanceof Boolean b) {
            return b ? 1 : 0;
        }
        if (v instanceof Number n) {
            // Numbers are truncated before the test, so 0.7 gives 0 (not trustworthy) and 2 gives
            // 1.
            return n.intValue() != 0 ? 1 : 0;
        }
        return -1;
    }

    /** f_to_* columns as a named map (null cells preserved). */
    public static Map<String, Double> features(Object[] values) {
        Map<String, Double> out = new LinkedHashMap<>();
        for (int i = 0; i < FEATURE_INDEX.length; i++) {
            int at = FEATURE_INDEX[i];
            // Missing rows, short rows and non-numeric cells all map to null, so the result always
            // has one entry per f_to_ column, in column order.
            Object v = values != null && at < values.length ? values[at] : null;
            out.put(FEATURE_NAMES.get(i), v instanceof Number n ? n.doubleValue() : null);
        }
        return out;
    }

    @Override
    public void window(CrystalSession session, Window window, Object[] values, TickGrid.Result grid) {
        windows.incrementAndGet();
        String kind = window.kind().code();
        if (!kindScored.test(kind)) {
            skippedKind.incrementAndGet();
            return;
        }
        if (grid.clipped()) {
            clipped.incrementAndGet();
            return;
        }
        // Only 0 drops the window; -1 (unknown) is still sent, with valid written as -1.
        int valid = valid(values);
        if (valid == 0) {
            invalid.incrementAndGet();
            return;
        }
        if (clock.getAsLong() < pausedUntil) {
            dropped.incrementAndGet();
            return;
        }
        // Reserving the slot before the check means two callers cannot both take the last slot;
        // with 16 pending, the next caller sees 17, undoes its increment and drops the window.
        if (inFlight.incrementAndGet() > MAX_IN_FLIGHT) {
            inFlight.decrementAndGet();
            dropped.incrementAndGet();
            return;
        }

        // Build time is only added for windows whose body was built; a build that throws is not
        // counted.
        final long t0 = System.nanoTime();
        final FlareWindow w;
        final byte[] body;
        try {
            w = new FlareWindow(
                window.id(), window.episodeId(), kind,
                session.getUuid().toString(), session.getPlayerName(),
                clock.getAsLong(), window.trigger().seq(),
                grid.tl(), grid.length(), valid, grid.input(),
                pluginVersion, features(values), preset.get().orElse(null), grid.spec(), grid.channels());
            body = w.body();
        } catch (RuntimeException failure) {
            // Each early exit after the reservation has to release the slot, or inFlight would
            // stay high and, after 16 leaks, every later window would be dropped.
            inFlight.decrementAndGet();
            failed.incrementAndGet();
            return;
        }
        buildNanos.addAndGet(System.nanoTime() - t0);
        // Counts windows whose body was built, even if backend.apply then throws; such a window is
        // also counted under failed.
        sent.incrementAndGet();
        if ("flare-grid-6".equals(grid.spec())) sentSix.incrementAndGet();

        final CompletableFuture<FlareReply> reply;
        try {
            reply = backend.apply(body);
        } catch (RuntimeException failure) {
            inFlight.decrementAndGet();
            failed.incrementAndGet();
            return;
        }
        // The slot is released however the future completes, and an exception becomes a Failed
        // reply, so answered() sees one reply type in every case.
        reply.whenComplete((answer, error) -> {
            inFlight.decrementAndGet();
            answered(session, w, error != null ? new FlareReply.Failed(String.valueOf(error)) : answer);
        });
    }

    /**
     * Runs on whichever thread completes the reply future. Only Scored clears the error streak;
     * Disabled and Limited leave it as it is.
     */
    void answered(CrystalSession session, FlareWindow w, FlareReply reply) {
        if (reply instanceof FlareReply.Scored s) {
            consecutiveErrors.set(0);
            scored.incrementAndGet();
            // A null or blank kind from the backend falls back to the kind that was sent.
            String kind = s.kind() == null || s.kind().isBlank() ? w.kind() : s.kind();
            outlet.verdict(new CrystalVerdict(
                session.getUuid(), session.getPlayerName(), kind,
                s.probability(), s.threshold(),
                w.windowId(), s.modelVersion()));
        } else if (reply instanceof FlareReply.Disabled d) {
            // Back off locally instead of resending.
            pausedUntil = clock.getAsLong() + DISABLED_PAUSE_MILLIS;
            outlet.disabled(d.status(), d.code(), DISABLED_PAUSE_MILLIS);
        } else if (reply instanceof FlareReply.Limited) {
            limited.incrementAndGet();
        } else if (reply instanceof FlareReply.Failed) {
            failed.incrementAndGet();
            // Five Failed replies in a row with no Scored between them set a 60000 ms pause and
            // reset the streak, so the next pause needs five more. Build or send failures in
            // window() do not add to the streak.
            if (consecutiveErrors.incrementAndGet() >= ERRORS_BEFORE_PAUSE) {
                consecutiveErrors.set(0);
                pausedUntil = clock.getAsLong() + ERROR_PAUSE_MILLIS;
            }
        } else {
            // Reply types not matched above are counted as dropped.
            dropped.incrementAndGet();
        }
    }

    public long pausedForMillis() {
        // Clamped at 0, so the value reads 0 once the deadline has passed or when no pause was
        // ever set.
        return Math.max(0L, pausedUntil - clock.getAsLong());
    }

    public Map<String, Object> stats() {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("windows", windows.get());
        m.put("skipped_kind", skippedKind.get());
        m.put("clipped", clipped.get());
        m.put("invalid", invalid.get());
        m.put("sent", sent.get());
        m.put("sent_grid6", sentSix.get());
        m.put("scored", scored.get());
        m.put("dropped", dropped.get());
        m.put("limited", limited.get());
        m.put("failed", failed.get());
        m.put("in_flight", inFlight.get());
        // Nanoseconds to fractional milliseconds: 2500000 ns reads as 2.5.
        m.put("payload_build_ms_total", buildNanos.get() / 1_000_000D);
        m.put("paused_ms_left", pausedForMillis());
        return m;
    }

    /** Verdict/notice destination. */
    public interface Outlet {
        void verdict(CrystalVerdict verdict);

        void disabled(int status, String code, long cooldownMillis);
    }
}

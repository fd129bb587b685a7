/*
 * Feeds Signals into a WindowEngine and collects the windows and episodes the engine reports into
 * lists, then flushes them after each call that produced any. For each window, flush decides
 * whether features are computed (tape present, backlog under the limit, average cost under the
 * limit), builds the row through WindowTables, times it, and hands it to Out and, when enabled, to
 * a TickGrid consumer. A grid is optional, turned on by enableGrid, and is fed before type
 * dispatch. Counters are plain fields; WindowPipe calls it under its own monitor.
 */
package italy.mlsac.net.crystal.windows;

import italy.mlsac.net.crystal.features.FeatureConfig;
import italy.mlsac.net.crystal.features.FeatureTape;
import italy.mlsac.net.crystal.features.FlareFeatures;
import italy.mlsac.net.crystal.grid.TickGrid;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class WindowRunner {

    public static final int COST_RING = 4096;

    private final WindowEngine engine;
    private final FeatureTape tape;
    private final FeatureConfig features;
    private final Out out;

    /**
     * Filled by the engine callback during engine calls and emptied by flush.
     */
    private final List<Window> windows = new ArrayList<>(4);
    private final List<Episode> episodes = new ArrayList<>(4);

    /**
     * Set by the caller before each accept and compared with maxBacklog in decide().
     */
    private long backlog;

    /**
     * Moving average of row build cost in nanoseconds; 0 means no sample yet.
     */
    private double ewmaNs;
    private long computed;
    private long skippedBacklog;
    private long skippedCost;
    private long disabled;
    private long costTotalNs;
    private long costMaxNs;
    private final long[] costs = new long[COST_RING];
    private long costCount;

    /**
     * Volatile because WindowPipe.offer reads grid() outside the pump lock.
     */
    private volatile TickGrid grid;
    private GridOut gridOut;
    private long gridSkippedMode;
    private long gridSkippedBounds;

    public interface Out {
        void window(Window w, Object[] row);

        void episode(Episode e, Object[] row);
    }

    @FunctionalInterface
    public interface GridOut {
        void window(Window w, Object[] row, TickGrid.Result grid);
    }

    public WindowRunner(WindowConfig cfg, FeatureConfig features, Out out) {
        this.features = features == null ? FeatureConfig.DEFAULTS : features;
        this.out = out;
        // No tape when features are disabled, which makes every window report STATUS_DISABLED.
        this.tape = this.features.enabled() ? new FeatureTape() : null;
        this.engine = new WindowEngine(cfg, new WindowEngine.Out() {
            @Override
            public void window(Window w) {
                windows.add(w);
            }

            @Override
            public void episode(Episode e) {
                episodes.add(e);
            }
        });
    }

    public WindowEngine engine() {
        return engine;
    }

    public FeatureTape tape() {
        return tape;
    }

    public void setBacklog(long backlog) {
        this.backlog = backlog;
    }

    public void enableGrid(int capacity, GridOut out) {
        enableGrid(capacity, false, out);
    }

    public void enableGrid(int capacity, boolean six, GridOut out) {
        // When six is true, gridWindow builds with buildLive instead of build.
        this.gridOut = out;
        this.grid = new TickGrid(capacity, six);
    }

    public TickGrid grid() {
        return grid;
    }

    public void accept(Signal s) {
        if (s == null) return;
        TickGrid g = grid;
        // The grid sees every signal carrying grid data, including PLACED and GRID ones, before
        // dispatch.
        if (g != null && s.grid != null) g.accept(s.grid);
        if (s.type == Signal.Type.GRID) return;
        if (s.type == Signal.Type.PLACED) {
            // PLACED signals go to engine.placed only and never reach the tape.
            engine.placed(s);
            if (!windows.isEmpty() || !episodes.isEmpty()) flush();
            return;
        }
        engine.accept(s);
        if (tape != null) tape.accept(s);
        if (!windows.isEmpty() || !episodes.isEmpty()) flush();
    }

    public void finish() {
        // The engine may emit final windows here; the flush hands them out.
        engine.finish();
        flush();
    }

    // Status: 0 computed, 1 disabled, 2 skipped for backlog, 3 skipped for cost.
    private int decide() {
        // Checks run in order disabled, backlog, cost, so a window over both limits counts as
        // skipped for backlog.
        if (tape == null) {
            disabled++;
            return FlareFeatures.STATUS_DISABLED;
        }
        if (backlog > features.maxBacklog()) {
            skippedBacklog++;
            return FlareFeatures.STATUS_BACKLOG;
        }
        if (ewmaNs > features.maxAvgMicros() * 1000.0) {
            skippedCost++;
            // Decaying the average while skipping lets features resume, e.g. with maxAvgMicros 100
            // and an average of 150000 ns it goes 135000, 121500, 109350, 98415, so four windows
            // are skipped and the fifth is computed.
            ewmaNs *= 0.9;
            return FlareFeatures.STATUS_COST;
        }
        return FlareFeatures.STATUS_OK;
    }

    private void flush() {
        for (int i = 0; i < windows.size(); i++) {
            Window w = windows.get(i);
            int status = decide();
            // The tape is attached only while windowValues builds the row and replaced by null
            // afterwards, keeping the status.
            w.attachFeatures(tape, status);
            long t0 = System.nanoTime();
            Object[] values = WindowTables.windowValues(w);
            // The timing covers the whole row build but is recorded only for STATUS_OK windows.
            long dt = System.nanoTime() - t0;
            if (status == FlareFeatures.STATUS_OK) {
                computed++;
                costTotalNs += dt;
                if (dt > costMaxNs) costMaxNs = dt;
                // The first sample seeds the average; later ones weigh 10%, e.g. 100000 and dt
                // 200000 give 110000.
                ewmaNs = ewmaNs == 0.0 ? dt : 0.9 * ewmaNs + 0.1 * dt;
                // Slot is costCount modulo COST_RING, overwriting the oldest once more than 4096
                // costs exist.
                costs[(int) (costCount++ % COST_RING)] = dt;
            }
            w.attachFeatures(null, status);
            if (out != null) out.window(w, values);
            gridWindow(w, values);
        }
        windows.clear();
        for (int i = 0; i < episodes.size(); i++) {
            Episode e = episodes.get(i);
            if (out != null) out.episode(e, WindowTables.episodeValues(e));
        }
        episodes.clear();
    }

    private void gridWindow(Window w, Object[] values) {
        TickGrid g = grid;
        if (g == null || gridOut == null) return;
        // Only RECORD-mode windows with all four bounds are sent to the grid consumer; others are
        // counted by reason.
        if (w.mode() != WindowConfig.Mode.RECORD) {
            gridSkippedMode++;
            return;
        }
        Bound s = w.start(true), e = w.end(true), ns = w.start(false), ne = w.end(false);
        if (s == null || e == null || ns == null || ne == null) {
            gridSkippedBounds++;
            return;
        }
        gridOut.window(w, values, g.six()
                ? g.buildLive(s.seq(), e.seq(), ns.seq(), ne.seq())
                : g.build(s.seq(), e.seq(), ns.seq(), ne.seq()));
    }

    /**
     * Returns slots in array order, not time order: after 5000 costs, slots 0 to 903 hold the
     * newest values.
     */
    public long[] recentCosts() {
        int n = (int) Math.min(costCount, COST_RING);
        long[] out = new long[n];
        for (int i = 0; i < n; i++) out[i] = costs[i];
        return out;
    }

    public Map<String, Object> stats() {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("feature_windows", computed);
        m.put("feature_skipped_backlog", skippedBacklog);
        m.put("feature_skipped_cost", skippedCost);
        m.put("feature_disabled", disabled);
        // Averages in microseconds, 0.0 before any computed window.
        m.put("feature_cost_avg_us", computed == 0 ? 0.0 : (costTotalNs / 1000.0) / computed);
        m.put("feature_cost_max_us", costMaxNs / 1000.0);
        m.put("tape_signals", tape == null ? 0L : tape.signals());
        TickGrid g = grid;
        // Grid counters appear only once a grid is enabled.
        if (g != null) {
            m.putAll(g.stats());
            m.put("grid_skipped_mode", gridSkippedMode);
            m.put("grid_skipped_bounds", gridSkippedBounds);
        }
        return m;
    }
}

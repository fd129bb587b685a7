/*
 * Buffers incoming event rows in a bounded queue and processes them in batches on pump(), counting
 * the window and episode rows the runner emits. offer() turns each row into a Signal, or into a
 * grid-only signal when the runner has a grid, and drops it when the queue is full. pump() swaps
 * the live queue with a spare deque under queueLock and then works through the batch outside that
 * lock, so offer() is only blocked for the swap. pump, finish and stats synchronize on the
 * instance, so only one batch runs at a time; after finish(), drained rows are discarded.
 */
package italy.mlsac.net.crystal.windows;

import italy.mlsac.net.crystal.events.EventRow;
import italy.mlsac.net.crystal.features.FeatureConfig;
import italy.mlsac.net.crystal.grid.GridRow;
import italy.mlsac.net.crystal.grid.GridRows;

import java.util.ArrayDeque;
import java.util.LinkedHashMap;
import java.util.Map;

public final class WindowPipe {

    /**
     * Guards queue, spare, queued, dropped and highWater; it is separate from the instance monitor
     * so offer() does not wait for a running pump.
     */
    private final Object queueLock = new Object();
    private ArrayDeque<Signal> queue = new ArrayDeque<>();
    /**
     * Holds the previous batch, which pump always empties before the next swap, so the two deques
     * are reused instead of reallocated.
     */
    private ArrayDeque<Signal> spare = new ArrayDeque<>();
    private final int capacity;
    private final WindowRunner runner;

    /**
     * Incremented from the runner callbacks, which only run inside pump or finish under the
     * instance monitor.
     */
    private long queued;
    private long dropped;
    private long highWater;
    private long windowRows;
    private long episodeRows;
    private long pumps;
    private long pumpNs;
    private boolean finished;

    public WindowPipe(WindowConfig cfg, FeatureConfig features) {
        WindowConfig c = cfg == null ? WindowConfig.DEFAULTS : cfg;
        this.capacity = c.queueCapacity();
        this.runner = new WindowRunner(c, features, new WindowRunner.Out() {
            @Override
            public void window(Window w, Object[] x) {
                windowRows++;
            }

            @Override
            public void episode(Episode e, Object[] x) {
                episodeRows++;
            }
        });
    }

    public void offer(EventRow row) {
        Signal s = Signals.from(row);
        // A GridRow is only built once the runner has a grid enabled.
        GridRow g = runner.grid() == null ? null : GridRows.from(row);
        if (s == null) {
            if (g == null) return;
            s = Signal.gridOnly(g);
        } else {
            s.grid = g;
        }
        synchronized (queueLock) {
            // When full, the newest row is discarded and counted; queued rows are kept.
            if (queue.size() >= capacity) {
                dropped++;
                return;
            }
            queue.addLast(s);
            queued++;
            if (queue.size() > highWater) highWater = queue.size();
        }
    }

    private ArrayDeque<Signal> drain() {
        synchronized (queueLock) {
            ArrayDeque<Signal> out = queue;
            queue = spare;
            spare = out;
            return out;
        }
    }

    public int pending() {
        synchronized (queueLock) {
            return queue.size();
        }
    }

    private long droppedNow() {
        synchronized (queueLock) {
            return dropped;
        }
    }

    public synchronized void pump() {
        ArrayDeque<Signal> batch = drain();
        if (finished) {
            batch.clear();
            return;
        }
        long t0 = System.nanoTime();
        // The engine gets the drop count as of this batch.
        runner.engine().setDropped(droppedNow());
        long left = batch.size();
        Signal s;
        while ((s = batch.pollFirst()) != null) {
            // Backlog is the number of signals still in the batch, counting the current one, e.g.
            // a batch of 3 reports 3, 2, 1; the runner skips features above its backlog limit.
            runner.setBacklog(left--);
            runner.accept(s);
        }
        pumps++;
        pumpNs += System.nanoTime() - t0;
    }

    public synchronized void finish() {
        if (finished) return;
        // This pump runs before finished is set, so the last queued rows are processed before
        // runner.finish().
        pump();
        runner.finish();
        finished = true;
    }

    public synchronized boolean isFinished() {
        return finished;
    }

    public WindowEngine engine() {
        return runner.engine();
    }

    public WindowRunner runner() {
        return runner;
    }

    public synchronized Map<String, Object> stats() {
        Map<String, Object> m = new LinkedHashMap<>();
        // Locks are always taken as instance monitor first, then queueLock, matching pump's order.
        synchronized (queueLock) {
            m.put("queued", queued);
            m.put("dropped", dropped);
            m.put("queue_high_water", highWater);
            m.put("queue_capacity", capacity);
        }
        m.put("window_rows", windowRows);
        m.put("episode_rows", episodeRows);
        m.put("pumps", pumps);
        m.put("pump_ms_total", pumpNs / 1_000_000.0);
        m.putAll(runner.engine().stats());
        m.putAll(runner.stats());
        return m;
    }
}

package italy.mlsac.net.crystal.session;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Single serial executor: one daemon thread, tasks run in submission order.
 *
 * <p>{@link #submit} drops the task and counts it once the queue holds
 * {@code capacity} tasks.
 *
 * <p>{@link #INLINE} runs every task on the calling thread.
 */
public class FlareWorker {
    public static final int DEFAULT_CAPACITY = 16384;

    /** Runs every task on the caller. */
    public static final FlareWorker INLINE = new FlareWorker();

    private final LinkedBlockingQueue<Runnable> queue;
    private final Thread thread;
    private final java.util.logging.Logger logger;
    private final int capacity;
    private final java.util.concurrent.atomic.AtomicLong submitted = new java.util.concurrent.atomic.AtomicLong();
    private final java.util.concurrent.atomic.AtomicLong dropped = new java.util.concurrent.atomic.AtomicLong();
    private final java.util.concurrent.atomic.AtomicLong done = new java.util.concurrent.atomic.AtomicLong();
    private final java.util.concurrent.atomic.AtomicLong busyNs = new java.util.concurrent.atomic.AtomicLong();
    private volatile int highWater;
    private volatile boolean running;

    /**
     * INLINE has no thread, queue or logger. submit and call run tasks on the caller, and a task's
     * exception reaches the caller because there is no logger to take it.
     */
    private FlareWorker() {
        this.queue = null;
        this.thread = null;
        this.logger = null;
        this.capacity = 0;
    }

    public FlareWorker(java.util.logging.Logger logger, int capacity) {
        this.logger = logger;
        // Capacity is never below 256. For example, a requested 100 becomes 256.
        this.capacity = Math.max(256, capacity);
        // The queue itself is unbounded. Only submit enforces the capacity, and call bypasses it.
        this.queue = new LinkedBlockingQueue<>();
        this.thread = new Thread(this::loop, "MLSAC-Flare-Worker");
        this.thread.setDaemon(true);
        // As a daemon, the worker does not keep the JVM alive. Its low priority leaves the server
        // thread ahead of it.
        this.thread.setPriority(Thread.MIN_PRIORITY);
    }

    public boolean inline() {
        return thread == null;
    }

    public synchronized void start() {
        if (thread == null || running) return;
        running = true;
        thread.start();
    }

    /**
     * Queue one task. Returns false when the queue was full and the task was
     * dropped. Inline or not started, the task runs on the caller.
     */
    public boolean submit(Runnable task) {
        if (thread == null || !running) {
            run(task);
            return true;
        }
        int size = queue.size();
        if (size >= capacity) {
            dropped.incrementAndGet();
            return false;
        }
        // The high water mark includes the task being added.
        if (size + 1 > highWater) highWater = size + 1;
        submitted.incrementAndGet();
        queue.add(task);
        return true;
    }

    /** Run on the worker and hand the caller a future with the result. Not
     * subject to the capacity limit. */
    public <T> java.util.concurrent.CompletableFuture<T> call(java.util.function.Supplier<T> task) {
        java.util.concurrent.CompletableFuture<T> out = new java.util.concurrent.CompletableFuture<>();
        Runnable r = () -> {
            try { out.complete(task.get()); }
            catch (Throwable t) { out.completeExceptionally(t); }
        };
        // Inline, not running, or already on the worker: run in place.
        if (thread == null || !running || Thread.currentThread() == thread) {
            r.run();
        } else {
            submitted.incrementAndGet();
            queue.add(r);
        }
        return out;
    }

    private void run(Runnable task) {
        long t0 = System.nanoTime();
        try {
            task.run();
        } catch (Error | RuntimeException t) {
            // With a logger the failure is logged so the worker keeps going;
            // without one it is rethrown to the caller.
            if (logger == null) throw t;
            logger.log(java.util.logging.Level.WARNING, "[Flare] worker task failed", t);
        } finally {
            busyNs.addAndGet(System.nanoTime() - t0);
            done.incrementAndGet();
        }
    }

    private void loop() {
        // After shutdown clears running, the loop keeps going until the queue is drained.
        while (running || !queue.isEmpty()) {
            try {
                // The timed poll rechecks the running flag at least every 50 ms once the queue is
                // idle.
                Runnable task = queue.poll(50, TimeUnit.MILLISECONDS);
                if (task != null) run(task);
            } catch (InterruptedException e) {
                // An interrupt while still running is ignored, and the loop carries on.
                if (!running) return;
            }
        }
    }

    /**
     * Stop taking work, let the queue drain, and wait up to the bound.
     * Returns whether the worker thread finished.
     */
    public boolean shutdown(long timeoutMillis) {
        if (thread == null) return true;
        running = false;
        try {
            // The timeout is at least 1 ms because join(0) would wait forever. A timeout of 0
            // becomes 1 ms.
            thread.join(Math.max(1, timeoutMillis));
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        // This is false when the worker is still draining after the wait.
        return !thread.isAlive();
    }

    public int pending() {
        return queue == null ? 0 : queue.size();
    }

    public Map<String, Object> stats() {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("inline", thread == null);
        m.put("submitted", submitted.get());
        m.put("dropped", dropped.get());
        m.put("done", done.get());
        m.put("queue_high_water", highWater);
        // Nanoseconds are divided by 1,000,000 to give milliseconds.
        m.put("busy_ms", busyNs.get() / 1_000_000.0);
        return m;
    }
}

package italy.mlsac.net.backend.http;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A fixed set of named daemon threads. Once {@link #close()} has run, the executor refuses new
 * work with a RejectedExecutionException.
 */
public final class WorkerPool {

    private final ExecutorService service;

    public WorkerPool(String name, int threads) {
        AtomicInteger counter = new AtomicInteger();
        this.service = Executors.newFixedThreadPool(Math.max(1, threads), task -> {
            Thread thread = new Thread(task, "MLSAC-" + name + "-" + counter.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        });
    }

    /** Backend pool size: half the cores, between 2 and 8. */
    public static int backendSize(int cores) {
        return Math.clamp(cores / 2, 2, 8);
    }

    public Executor executor() {
        return service;
    }

    /** Stops taking work and waits up to two seconds for running tasks. */
    public void close() {
        service.shutdown();
        try {
            if (!service.awaitTermination(2, TimeUnit.SECONDS)) {
                service.shutdownNow();
            }
        } catch (InterruptedException interrupted) {
            service.shutdownNow();
            Thread.currentThread().interrupt();
        }
    }
}

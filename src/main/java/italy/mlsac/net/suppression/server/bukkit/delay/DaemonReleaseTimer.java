package italy.mlsac.net.suppression.server.bukkit.delay;

import italy.mlsac.net.console.LogTopic;
import italy.mlsac.net.console.PluginLog;

import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Fires held-packet releases on one daemon thread, so a pending release does not keep the process open at shutdown.
 *
 * <p>Every task is guarded, because an unguarded throw there would stop later releases from running. Release times
 * that have already elapsed run at once, and a task still queued at shutdown is dropped.
 */
public final class DaemonReleaseTimer implements ReleaseTimer {

    private static final String THREAD_NAME = "MLSAC-suppression-release";

    private final ScheduledThreadPoolExecutor executor;
    private final PluginLog log;

    /**
     * Starts the single daemon worker, named for thread dumps.
     */
    public DaemonReleaseTimer(PluginLog log) {
        this.log = log;
        // With a single worker, releases run one at a time, so a slow release delays every other
        // one.
        this.executor = new ScheduledThreadPoolExecutor(1, task -> {
            Thread worker = new Thread(task, THREAD_NAME);
            worker.setDaemon(true);
            return worker;
        });
        // A cancelled task leaves the queue at once instead of lingering until its deadline.
        this.executor.setRemoveOnCancelPolicy(true);
        // Delayed tasks still queued at shutdown are not run.
        this.executor.setExecuteExistingDelayedTasksAfterShutdownPolicy(false);
    }

    /**
     * Runs the task after the delay, firing an already-elapsed deadline at once and dropping a task refused after
     * shutdown.
     */
    @Override
    public void after(long delayMillis, Runnable task) {
        try {
            // An already-elapsed deadline arrives as a negative delay and is clamped to zero. For
            // example, -15 ms runs immediately.
            executor.schedule(() -> runGuarded(task), Math.max(0L, delayMillis), TimeUnit.MILLISECONDS);
        } catch (RejectedExecutionException closed) {
            // The timer was closed before the release could be scheduled.
            log.debug(LogTopic.SUPPRESSION, () -> "held packet release refused after shutdown");
        }
    }

    /**
     * Stops the worker thread and abandons any release still queued.
     */
    @Override
    public void close() {
        // shutdownNow also interrupts a release that is running at that moment.
        executor.shutdownNow();
    }

    private void runGuarded(Runnable task) {
        try {
            // Only RuntimeException is caught here. An Error is not logged by this guard.
            task.run();
        } catch (RuntimeException failure) {
            // A failed release must not break later releases. Log and continue.
            log.error(LogTopic.SUPPRESSION, "held packet release failed", failure);
        }
    }
}

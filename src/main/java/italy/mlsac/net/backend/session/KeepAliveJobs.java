package italy.mlsac.net.backend.session;

import italy.mlsac.net.schedule.TaskLane;
import italy.mlsac.net.schedule.TaskScheduler;
import italy.mlsac.net.schedule.TaskTicket;
import italy.mlsac.net.schedule.TaskTiming;

import java.util.EnumMap;
import java.util.Map;

/**
 * Wires the recurring keep-alive exchanges into the session in one place.
 *
 * <p>Every job is submitted on the {@link TaskLane#BACKGROUND background}
 * lane. {@link #close()} cancels everything still scheduled and refuses
 * further starts.
 *
 * <p>Separated from the exchanges so each of them stays a plain, body-only unit a
 * test can drive directly, without a scheduler in the way.
 */
final class KeepAliveJobs {

    /**
     * A keep-alive exchange and its delays, first and repeat, in ticks.
     */
    enum Job {
        /**
         * Ticks: for example, HEARTBEAT first runs after 100 and then every 600, while POLL runs
         * after 60 and every 60.
         */
        HEARTBEAT(100, 600),
        ONLINE(100, 600),
        POLL(60, 60),
        CHECK(100, 1200),
        STASIS_PROBE(100, 6000);

        private final long delayTicks;
        private final long everyTicks;

        Job(long delayTicks, long everyTicks) {
            this.delayTicks = delayTicks;
            this.everyTicks = everyTicks;
        }
    }

    private final TaskScheduler scheduler;
    private final Map<Job, Runnable> actions = new EnumMap<>(Job.class);
    private final Map<Job, TaskTicket> running = new EnumMap<>(Job.class);
    /**
     * Read and written only inside synchronized methods.
     */
    private boolean closed;

    KeepAliveJobs(TaskScheduler scheduler) {
        this.scheduler = scheduler;
    }

    /** Binds a job to its body; a job without one is never started. */
    synchronized void bind(Job job, Runnable action) {
        actions.put(job, action);
    }

    /** Start a job on its cadence, replacing a previous one. Does nothing once closed. */
    synchronized void start(Job... jobs) {
        // Once closed, a late start from any caller cannot bring jobs back.
        if (closed) {
            return;
        }
        for (Job job : jobs) {
            // Cancelling first means restarting a running job resets its schedule instead of
            // running two copies.
            cancelOne(job);
            Runnable action = actions.get(job);
            // A job without a bound action is skipped, though any earlier ticket of it has already
            // been cancelled.
            if (action != null) {
                running.put(job, scheduler.submit(TaskLane.BACKGROUND,
                        TaskTiming.repeating(job.delayTicks, job.everyTicks), action));
            }
        }
    }

    /** Stop a job without touching the rest. */
    synchronized void cancel(Job... jobs) {
        for (Job job : jobs) {
            cancelOne(job);
        }
    }

    /** Stop everything; safe to call more than once. */
    synchronized void close() {
        closed = true;
        running.values().forEach(TaskTicket::cancel);
        running.clear();
    }

    /**
     * Caller must hold the lock. It is only called from synchronized methods.
     */
    private void cancelOne(Job job) {
        TaskTicket task = running.remove(job);
        if (task != null) {
            task.cancel();
        }
    }
}

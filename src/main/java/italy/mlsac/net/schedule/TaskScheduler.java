/*
 * Platform-neutral contract for submitting work to a lane and cancelling work plugin-wide.
 */
package italy.mlsac.net.schedule;

public interface TaskScheduler {
    TaskTicket submit(TaskLane lane, TaskTiming when, Runnable task);
    boolean onGlobalThread();
    void revokeEvery();
}

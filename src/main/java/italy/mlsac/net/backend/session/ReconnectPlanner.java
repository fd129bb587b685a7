package italy.mlsac.net.backend.session;

import italy.mlsac.net.schedule.TaskLane;
import italy.mlsac.net.schedule.TaskTicket;
import italy.mlsac.net.schedule.TaskTiming;

/** Decides when a dropped session tries again: exponential backoff with jitter, one pending
 * reconnect at a time, nothing at all once shutdown is under way. */
final class ReconnectPlanner {

  private final BackendContext context;
  private final ConnectionState state;
  private final ReconnectBackoff backoff = new ReconnectBackoff();

  /**
   * A no-op until bind runs, so a reconnect firing before binding does nothing.
   */
  private volatile Runnable reconnect = () -> {};
  private volatile boolean enabled = true;
  /**
   * Volatile so disable sees a ticket written by request on another thread.
   */
  private volatile TaskTicket pending;

  ReconnectPlanner(BackendContext context, ConnectionState state) {
    this.context = context;
    this.state = state;
  }

  /** Connects the action the scheduled reconnect runs. */
  void bind(Runnable reconnectAction) {
    reconnect = reconnectAction;
  }

  /**
   * Schedules a reconnect after a base delay plus up to 20 % random jitter, doubling per
   * consecutive failure up to 300 s.
   */
  void request() {
    if (!enabled || state.stopping()) {
      return;
    }
    if (!state.claimReconnectSlot()) {
      // Exactly one reconnect is ever pending.
      context.console().debug("reconnect already scheduled");
      return;
    }
    // The console reports attempt + 1, so the first retry shows as 1.
    int attempt = state.takeReconnectAttempt();
    long base = backoff.baseMillis(attempt);
    long jitter = context.random().nextLong("http.reconnect_jitter", backoff.jitterBound(base));
    // Attempt 2: base 40 000 plus jitter bounded by 8 001, then scheduled as whole 50 ms ticks.
    long delay = base + jitter;
    context.console().reconnectScheduled(delay / 1000, attempt + 1);
    // The slot is freed inside the action so no reconnect reads as pending while it runs.
    pending = context.scheduler().submit(TaskLane.BACKGROUND, TaskTiming.after(
        backoff.delayTicks(delay)), () -> {
      state.releaseReconnectSlot();
      reconnect.run();
    });
    if (!enabled) {
      pending.cancel();
    }
  }

  /** Stops scheduling reconnects and cancels the pending one, if any. */
  void disable() {
    // Set before cancelling so any later request call returns at once.
    enabled = false;
    TaskTicket task = pending;
    if (task != null) {
      task.cancel();
    }
  }
}

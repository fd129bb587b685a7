package italy.mlsac.net.backend.session;

/** Computes the delay a session waits before retrying a failed connection, and turns that delay
 * into the ticks the scheduler understands. */
public final class ReconnectBackoff {

  /** The base wait before the first retry, in milliseconds. */
  private static final long FIRST_DELAY_MILLIS = 10_000;

  /** The longest wait a retry is ever scheduled with, in milliseconds. */
  private static final long MAX_DELAY_MILLIS = 300_000;

  /** The most times the delay doubles; the attempt count grows past this, the delay does not. */
  private static final int MAX_DOUBLINGS = 5;

  /** The length of one server tick, in milliseconds. */
  private static final long TICK_LENGTH_MILLIS = 50;

  /**
   * Computes the base delay before a retry, in milliseconds: 10 s for the first attempt, doubling
   * per consecutive failure up to a 300 s ceiling reached at the 6th attempt.
   *
   * @param attempt how many retries already failed; only the first {@value #MAX_DOUBLINGS} growth
   *     steps count, so passing a high number is safe
   */
  public long baseMillis(int attempt) {
    int doublings = Math.min(Math.max(0, attempt), MAX_DOUBLINGS);
    // Negative attempts count as 0. Attempt 0 gives 10 000, 3 gives 80 000, 5 gives 320 000 capped
    // to 300 000; capping the doublings keeps the shift from overflowing.
    return Math.min(FIRST_DELAY_MILLIS << doublings, MAX_DELAY_MILLIS);
  }

  /** Computes the bound of the random extra wait added on top of a base delay, keeping
   * simultaneously dropped plugins from retrying in lockstep: a fifth of the base plus one
   * millisecond, the plus one keeping the bound valid where the fifth of the base rounds to zero. */
  public long jitterBound(long baseMillis) {
    // A base of 10 000 gives 2 001, 300 000 gives 60 001, and 0 gives 1.
    return baseMillis / 5 + 1;
  }

  /** Turns a delay in milliseconds into whole server ticks, rounding down and never falling below
   * one - a reconnect scheduled zero ticks ahead would retry in a tight loop. */
  public long delayTicks(long delayMillis) {
    // 12 345 ms gives 246 ticks; anything under 100 ms gives 1.
    return Math.max(1, delayMillis / TICK_LENGTH_MILLIS);
  }
}

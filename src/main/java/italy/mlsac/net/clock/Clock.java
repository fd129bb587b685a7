package italy.mlsac.net.clock;

import java.time.Instant;

/**
 * Single time source for the whole engine.
 *
 * <p>Two deliberately different clocks are exposed because they answer different
 * questions:
 *
 * <ul>
 *   <li>{@link #wallMillis(String)} — wall-clock <em>Epoch milliseconds</em>,
 *       for timestamps that survive restarts and are shown to humans.</li>
 *   <li>{@link #monotonicNanos(String)} — a monotonic anchor that only moves
 *       forward and is immune to wall-clock adjustment, for measuring durations.</li>
 * </ul>
 *
 * <p>The {@code purpose} argument names the call site. It is discarded on the
 * real clock; it exists so a deterministic test clock can hand back a scripted
 * value per clock-reading site (the same idiom as {@code RandomSource}).
 */
public interface Clock {

    /** Wall-clock instant as Epoch milliseconds, for persisted and displayed timestamps. */
    long wallMillis(String purpose);

    /** Monotonic anchor in nanoseconds, for durations and cooldowns; immune to wall-clock adjustment. */
    long monotonicNanos(String purpose);

    /** Wall-clock instant as a typed, immutable {@link Instant}. */
    default Instant wallInstant(String purpose) {
        // This is built from wallMillis, so anything finer than a millisecond is lost unless an
        // implementation overrides it.
        return Instant.ofEpochMilli(wallMillis(purpose));
    }

    /** Monotonic anchor in milliseconds, derived from {@link #monotonicNanos(String)}. */
    default long monotonicMillis(String purpose) {
        // Division truncates: 2_999_999 ns gives 2 ms. Differences between two readings are
        // therefore only accurate to about a millisecond.
        return monotonicNanos(purpose) / 1_000_000L;
    }
}

package italy.mlsac.net.clock;

import java.time.Instant;

/**
 * Native-clock {@link Clock}: wall-clock from {@link System#currentTimeMillis()}
 * and the monotonic anchor from {@link System#nanoTime()}.
 */
public final class SystemClock implements Clock {
    @Override
    public long wallMillis(String purpose) {
        return System.currentTimeMillis();
    }

    @Override
    public Instant wallInstant(String purpose) {
        // Reads Instant.now() directly rather than going through wallMillis, so sub-millisecond
        // precision can survive.
        return Instant.now();
    }

    @Override
    public long monotonicNanos(String purpose) {
        // nanoTime has an arbitrary origin; only the difference between two readings is
        // meaningful.
        return System.nanoTime();
    }
}

package italy.mlsac.net.suppression.time;

/** A monotonic clock in milliseconds: values are only meaningful compared with each other. */
@FunctionalInterface
public interface MonotonicClock {
    /**
     * Readings never decrease, so the difference of two readings is elapsed time even when the
     * system clock is set.
     */
    long clockMillis();
}

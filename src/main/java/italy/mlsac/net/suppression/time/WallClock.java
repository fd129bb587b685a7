package italy.mlsac.net.suppression.time;

/** Wall-clock time in epoch milliseconds. */
@FunctionalInterface
public interface WallClock {
    /**
     * Epoch time can jump when the system clock is set; measure intervals with MonotonicClock
     * instead.
     */
    long epochMillis();
}

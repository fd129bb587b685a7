/*
 * Clamps Folia timings to at least one tick and converts ticks to async milliseconds at 50 ms
 * each, so a request of 0 becomes 1 tick or 50 ms.
 */
package italy.mlsac.net.schedule.folia;

public final class FoliaTickTiming {

    private static final long TICK_LENGTH_MILLIS = 50;

    public long delayTicks(long requested) {
        return requested <= 0 ? 1 : requested;
    }

    public long everyTicks(long requested) {
        return requested <= 0 ? 1 : requested;
    }

    public long asyncMillis(long ticks) {
        if (ticks <= 0) {
            return TICK_LENGTH_MILLIS;
        }
        return ticks * TICK_LENGTH_MILLIS;
    }
}

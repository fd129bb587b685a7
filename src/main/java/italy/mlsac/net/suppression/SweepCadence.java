package italy.mlsac.net.suppression;

/**
 * Paces the idle sweep to a fixed interval. *Single-threaded, clock-injected.*
 */
final class SweepCadence {

    static final long INTERVAL_MILLIS = 60_000L;

    private long lastSweepAt;

    SweepCadence(final long beganAt) {
        this.lastSweepAt = beganAt;
    }

    /** Whether a whole interval has lapsed since the last sweep, advancing the cadence. */
    boolean due(final long now) {
        // Example: begun at 0, a call at 59_999 is not due and a call at 60_000 is. A late sweep
        // restarts the interval from now, so missed beats are not made up.
        if (now - this.lastSweepAt < INTERVAL_MILLIS) {
            return false;
        }
        this.lastSweepAt = now;
        return true;
    }
}

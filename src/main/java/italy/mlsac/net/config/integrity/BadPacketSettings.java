package italy.mlsac.net.config.integrity;

/**
 * Bad-packet behavior: the alert threshold and window, the gap between strike
 * alerts, the TICK_END rate budget, and whether punishment runs.
 *
 * @param enabled                  whether bad-packet detection is on
 * @param alertThreshold           violation count in the window before an alert
 * @param windowSeconds            sliding window the count spans
 * @param strikeIntervalSeconds    minimum gap between strike alerts
 * @param tickEndsPerSecond        sustained TICK_END budget per second
 * @param tickEndBurst             TICK_ENDs accepted before the per-second budget matters
 * @param punish                   whether punishment runs, instead of alert-only
 */
public record BadPacketSettings(boolean enabled,
                                int alertThreshold,
                                int windowSeconds,
                                int strikeIntervalSeconds,
                                int tickEndsPerSecond,
                                int tickEndBurst,
                                boolean punish) {

    /**
     * Each default lies inside the reader's bounds, e.g. 30 within 25-1000 and 200 within
     * 20-100000, so defaults never trigger a clamp.
     */
    public static final int DEFAULT_ALERT_THRESHOLD = 3;
    public static final int DEFAULT_WINDOW_SECONDS = 60;
    public static final int DEFAULT_STRIKE_INTERVAL_SECONDS = 10;
    public static final int DEFAULT_TICK_ENDS_PER_SECOND = 30;
    public static final int DEFAULT_TICK_END_BURST = 200;
    public static final boolean DEFAULT_PUNISH = false;

    /**
     * Constructor without the {@code punish} argument; {@code punish} takes
     * {@link #DEFAULT_PUNISH}, i.e. stays off.
     */
    public BadPacketSettings(boolean enabled,
                            int alertThreshold,
                            int windowSeconds,
                            int strikeIntervalSeconds,
                            int tickEndsPerSecond,
                            int tickEndBurst) {
        // Callers of this form always get alert-only behaviour, since DEFAULT_PUNISH is false.
        this(enabled, alertThreshold, windowSeconds, strikeIntervalSeconds, tickEndsPerSecond, tickEndBurst, DEFAULT_PUNISH);
    }

    /**
     * On, alert after 3 violations within 60 s, 10 s between strike alerts, 30 TICK_ENDs per
     * second after a burst of 200, alert-only.
     */
    public static BadPacketSettings pluginDefaults() {
        return new BadPacketSettings(
                true, DEFAULT_ALERT_THRESHOLD, DEFAULT_WINDOW_SECONDS,
                DEFAULT_STRIKE_INTERVAL_SECONDS, DEFAULT_TICK_ENDS_PER_SECOND, DEFAULT_TICK_END_BURST,
                DEFAULT_PUNISH);
    }

    public long windowMillis() {
        // The long literal makes the multiply happen in long, so it cannot overflow int; the stock
        // 60 gives 60000 ms.
        return windowSeconds * 1000L;
    }

    public long strikeIntervalMillis() {
        // The reader allows 0 seconds here, giving 0 ms, while the window is at least 1 second.
        return strikeIntervalSeconds * 1000L;
    }
}

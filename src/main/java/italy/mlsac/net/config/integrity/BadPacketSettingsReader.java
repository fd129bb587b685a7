package italy.mlsac.net.config.integrity;

import italy.mlsac.net.config.ConfigTree;

import java.util.List;
import java.util.Optional;

/**
 * Reads the top-level {@code bad-packets.*} section and folds each key onto the
 * shipped defaults. Non-boolean flags fall back to their default; numbers out of
 * range are clamped and non-numbers fall back, each with a warning.
 */
public final class BadPacketSettingsReader {
    public static final String SECTION = "bad-packets";
    private static final int MAX_COUNT = 1_000;
    private static final int MAX_SECONDS = 3_600;
    /**
     * Rate and burst have floors of 25 and 20; smaller configured values are raised to them with a
     * warning.
     */
    private static final int LOWEST_TICK_END_RATE = 25;
    private static final int MAX_TICK_END_RATE = 1_000;
    private static final int LOWEST_TICK_END_BURST = 20;
    private static final int MAX_TICK_END_BURST = 100_000;
    public BadPacketSettings read(ConfigTree file, List<String> warnings) {
        BadPacketSettings defaults = BadPacketSettings.pluginDefaults();
        // Only a real boolean counts; a string such as "true" keeps the default, and no warning is
        // added.
        boolean enabled = flag(file, "enabled", defaults.enabled());
        // Strike interval alone may be 0; alert threshold and window need at least 1.
        return new BadPacketSettings(
                enabled,
                bounded(file, "alert-threshold", defaults.alertThreshold(), 1, MAX_COUNT, warnings),
                bounded(file, "window-seconds", defaults.windowSeconds(), 1, MAX_SECONDS, warnings),
                bounded(file, "strike-interval-seconds", defaults.strikeIntervalSeconds(), 0, MAX_SECONDS, warnings),
                bounded(file, "tick-end-max-per-second", defaults.tickEndsPerSecond(),
                        LOWEST_TICK_END_RATE, MAX_TICK_END_RATE, warnings),
                bounded(file, "tick-end-burst", defaults.tickEndBurst(),
                        LOWEST_TICK_END_BURST, MAX_TICK_END_BURST, warnings),
                flag(file, "punish", defaults.punish()));
    }

    private static boolean flag(ConfigTree file, String key, boolean fallback) {
        return file.value(SECTION + "." + key)
                .filter(Boolean.class::isInstance)
                .map(Boolean.class::cast)
                .orElse(fallback);
    }

    /** A numeric value inside {@code [min, max]} is used as-is; outside is clamped with a warning; anything else falls back with a warning. */
    private static int bounded(ConfigTree file, String key, int fallback, int min, int max, List<String> warnings) {
        Optional<Object> raw = file.value(SECTION + "." + key);
        // An absent key is not an error: it takes the default without a warning.
        if (raw.isEmpty()) {
            return fallback;
        }
        // NaN and infinities are refused like non-numbers; rounding them would give 0 or
        // Long.MAX_VALUE.
        if (!(raw.get() instanceof Number number) || !Double.isFinite(number.doubleValue())) {
            warnings.add(SECTION + "." + key + " must be a number, using " + fallback);
            return fallback;
        }
        // Fractions round to nearest, halves upward: 2.5 becomes 3 and 1.4 becomes 1.
        long value = Math.round(number.doubleValue());
        if (value < min || value > max) {
            // The warning names the clamped value actually used, e.g. alert-threshold 0 reports 1.
            warnings.add(SECTION + "." + key + " must be between " + min + " and " + max
                    + ", using " + Math.max(min, Math.min(max, value)));
        }
        // Clamping in long before the cast keeps a value like 1e12 from wrapping into an unrelated
        // int.
        return (int) Math.max(min, Math.min(max, value));
    }
}

package italy.mlsac.net.crystal.features;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Feature-stage settings: the enable switch, the backlog limit in signals and the average
 * per-window compute budget in microseconds. Both limits are floored on construction.
 */
public record FeatureConfig(
        boolean enabled,
        int maxBacklog,
        long maxAvgMicros
) {
    public static final FeatureConfig DEFAULTS = new FeatureConfig(true, 16384, 2000L);

    /** Unlimited budgets for offline replay. */
    public static final FeatureConfig REPLAY = new FeatureConfig(true, Integer.MAX_VALUE, Long.MAX_VALUE);

    public FeatureConfig {
        // Floors the backlog at 64 signals and the budget at 10 µs, so a 0 becomes 64 and 10. The
        // MAX_VALUE limits in REPLAY are above both floors and stay as given.
        maxBacklog = Math.max(64, maxBacklog);
        maxAvgMicros = Math.max(10L, maxAvgMicros);
    }

    public Map<String, Object> describe() {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("version", FlareFeatures.VERSION);
        m.put("enabled", enabled);
        m.put("max_backlog_signals", maxBacklog);
        m.put("max_avg_window_micros", maxAvgMicros);
        // This is the count for one range only. It leaves out the flag columns and the f2_ and m_
        // copies.
        m.put("features", FlareFeatures.featureCount());
        m.put("warmup_seconds", 30.0);
        return m;
    }
}

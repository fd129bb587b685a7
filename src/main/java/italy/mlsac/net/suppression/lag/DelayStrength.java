package italy.mlsac.net.suppression.lag;

import italy.mlsac.net.suppression.chance.EngineRandom;

/**
 * The strength a {@code DELAY} packet-delay runs at: its base hold time, drawn per packet with a
 * small jitter over {@value #LOWEST_FACTOR}-{@value #HIGHEST_FACTOR} of the base so a held flood
 * does not release in lock-step. The base scales 100/250/500 ms across the presets.
 */
public record DelayStrength(long baseMillis) {

    private static final double LOWEST_FACTOR = 0.8;
    private static final double HIGHEST_FACTOR = 1.2;

    /** @return this packet's hold time in milliseconds, the base jittered per packet */
    public long drawDelayMillis(EngineRandom random) {
        // Scaling comes before rounding, so MEDIUM's 250 ms base gives holds of about 200 to 300
        // ms.
        return Math.round(baseMillis * random.uniform(LOWEST_FACTOR, HIGHEST_FACTOR));
    }
}

package italy.mlsac.net.scoring;

/**
 * The weighting rules: alert and decay thresholds, the growth multiplier,
 * the decay amount, the flag threshold, the value the buffer is reset to
 * after a flag and the alert step size.
 */
public record ScoringRules(
        double alertThreshold,
        double multiplier,
        double decayAmount,
        double decayThreshold,
        double flagThreshold,
        double resetValue,
        double stepPercent) {

    /** The default alert step size. */
    public static final double DEFAULT_STEP_PERCENT = 0.33;

    /** The rules the plugin uses by default. */
    public static ScoringRules pluginDefaults() {
        // Flag at 40, reset to 20. Steps of 0.33 put markers at 13.2, 26.4 and 39.6.
        return new ScoringRules(0.80, 45.0, 1.5, 0.5, 40.0, 20.0, DEFAULT_STEP_PERCENT);
    }

    /** The buffer's value right after a flag: never below zero. */
    public double resetBuffer() {
        // A negative reset value gives 0.
        return Math.max(0.0, resetValue);
    }

    /** Has the flag threshold been reached? */
    public boolean flags(double buffer) {
        // Inclusive: a buffer of exactly 40 flags under the defaults.
        return buffer >= flagThreshold;
    }
}

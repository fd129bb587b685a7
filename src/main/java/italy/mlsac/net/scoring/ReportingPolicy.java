package italy.mlsac.net.scoring;

/**
 * Which verdicts are reported: only with events enabled and a probability
 * at or above the alert threshold.
 */
public record ReportingPolicy(boolean eventsEnabled, double alertThreshold) {

    /** The built-in alert threshold. */
    public static final double BUILT_IN_ALERT_THRESHOLD = 0.75;

    /** Is a verdict with this probability reported? */
    public boolean reports(double probability) {
        // The comparison is inclusive, so exactly 0.75 is reported under the built-in threshold.
        // With events off nothing is reported.
        return eventsEnabled && probability >= alertThreshold;
    }
}

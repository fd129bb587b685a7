package italy.mlsac.net.scoring;

/**
 * One marker on the way up to the flag threshold: a fraction of it,
 * reported as a percentage.
 *
 * <p>{@code key} is the fraction in thousandths, rounded, so a fraction
 * that comes back with a little lost precision still maps to the same
 * latch name.
 */
public record AlertStep(double fraction, long key) {

    public static final String LATCH_PREFIX = "alert-step-";

    /** A step for the given fraction, keyed on its rounded thousandths. */
    public static AlertStep of(double fraction) {
        // Rounding keeps near-equal fractions on one latch. For example, 0.66 and
        // 0.6600000000000001 both give key 660 and latch "alert-step-660".
        return new AlertStep(fraction, Math.round(fraction * 1000.0));
    }

    /** the latch record entry backing this marker: "alert-step-" + key */
    public String latchName() {
        return "alert-step-" + key;
    }

    /** This step's marker, as a buffer value, for a flag threshold. */
    public double threshold(double flagThreshold) {
        // With the default flag threshold of 40 and fraction 0.33, the marker sits at a buffer of
        // 13.2.
        return flagThreshold * fraction;
    }

    /** This step's marker, as a round percentage, for telling humans. */
    public long percent() {
        // For example, 0.33 is shown as 33 and 0.99 as 99.
        return Math.round(fraction * 100.0);
    }
}

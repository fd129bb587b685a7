package italy.mlsac.net.scoring;

import java.util.ArrayList;
import java.util.List;

/**
 * The alert step ladder: prefix sums of the step fraction up to 1.0,
 * cached for the last fraction asked for. A race can only build the same
 * ladder twice.
 */
public final class StepLadder {
    /** Slop for the prefix-sum walk, so floating error does not drop the last step. */
    private static final double UPPER_BOUND = 1.000000001;

    /**
     * Any non-NaN fraction differs from this under Double.compare, so the first call builds a
     * ladder.
     */
    private volatile Cached cached = new Cached(Double.NaN, List.of());

    /** Builds the ladder for a fraction. A fraction outside (0, 1] falls
     * back to the default step. */
    public static List<AlertStep> build(double stepPercent) {
        List<AlertStep> result = new ArrayList<>();
        // A fraction of 0, a negative one or 1.5 falls back to 0.33.
        double step = usable(stepPercent) ? stepPercent : ScoringRules.DEFAULT_STEP_PERCENT;
        // With 0.33 the ladder is 0.33, 0.66 and 0.99. The next sum, 1.32, is past the bound, so
        // there is no step at exactly 1.0.
        for (double fraction = step; fraction < UPPER_BOUND; fraction += step) {
            // Caps a sum that lands in the slop just above 1.0 back to 1.0.
            result.add(AlertStep.of(Math.min(fraction, 1.0)));
        }
        return List.copyOf(result);
    }

    /** The ladder for a fraction, rebuilt only when the fraction changes. */
    public List<AlertStep> steps(double stepPercent) {
        Cached current = cached;
        // Racing callers may each build and write the ladder; the last write wins. Each caller
        // uses the ladder it read or built.
        if (Double.compare(current.stepPercent(), stepPercent) != 0) {
            current = new Cached(stepPercent, build(stepPercent));
            cached = current;
        }
        return current.steps();
    }

    private static boolean usable(double stepPercent) {
        return stepPercent > 0.0 && stepPercent <= 1.0;
    }

    private record Cached(double stepPercent, List<AlertStep> steps) {
    }
}

package italy.mlsac.net.suppression.plan;

import java.util.List;

/**
 * What one check's suppression does, ready to execute.
 *
 * <p>Immutable.
 */
public record SuppressionPlan(
        FlagLadder ladder,
        BufferRules bufferRules,
        Capacity capacity,
        TrickTunings tricks,
        ConsoleEcho consoleEcho
) {

    /** A check with suppression off: a ladder nothing climbs and no buffer awake. */
    public static SuppressionPlan idle() {
        // The default buffers stay listed but DISABLED, so none fires. The empty ladder returns no
        // step for any flag.
        return new SuppressionPlan(
                new FlagLadder(LadderRepeat.STOP_AFTER_LAST, List.of()),
                BufferRules.defaults(BufferFiring.DISABLED),
                Capacity.ofThreshold(DEFAULT_VIOLATION_THRESHOLD),
                TrickTunings.defaults(),
                ConsoleEcho.SILENT);
    }

    /** The default violation threshold. */
    private static final double DEFAULT_VIOLATION_THRESHOLD = 40.0;

    /**
     * Where a buffer's score line sits — its {@code percent} of {@link #capacity()}.
     */
    public double thresholdOf(BufferRulePlan rule) {
        // The 75% buffer at capacity 40 sits at 30.0.
        return capacity.thresholdFor(rule.percent());
    }
}

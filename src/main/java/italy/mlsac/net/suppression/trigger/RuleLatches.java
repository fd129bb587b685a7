package italy.mlsac.net.suppression.trigger;

import italy.mlsac.net.suppression.plan.BufferFiring;
import italy.mlsac.net.suppression.plan.BufferRulePlan;
import italy.mlsac.net.suppression.plan.SuppressionPlan;

import java.util.ArrayList;
import java.util.List;

/**
 * Per-player crossing state for every rule a plan tracks.
 *
 * <p>State built for the current buffer treats every threshold the buffer
 * already stands on as crossed, so a buffer carried above a threshold does not
 * read as fresh news on the first check.
 */
public final class RuleLatches {

    private final List<RuleLatch> latches;

    private RuleLatches(final List<RuleLatch> latches) {
        this.latches = latches;
    }

    /** Latches with nothing crossed yet: the first crossing of each threshold is news. */
    public static RuleLatches armed(final SuppressionPlan plan) {
        // Negative infinity lies below every threshold, so every latch starts clear.
        return build(plan, Double.NEGATIVE_INFINITY);
    }

    public static RuleLatches forCurrentBuffer(final SuppressionPlan plan, final double currentBuffer) {
        return build(plan, currentBuffer);
    }

    private static RuleLatches build(final SuppressionPlan plan, final double currentBuffer) {
        final List<RuleLatch> latches = new ArrayList<>();
        for (final var rule : plan.bufferRules().tracked()) {
            final double threshold = plan.thresholdOf(rule);
            // Equal counts as crossed. Example: a buffer of 10.0 with thresholds 10 and 15 starts
            // the 10 latch fired and the 15 latch clear.
            latches.add(new RuleLatch(rule, threshold, currentBuffer >= threshold));
        }
        return new RuleLatches(latches);
    }

    /**
     * Apply a buffer answer and return the rules whose actions may run. A
     * crossing blocked by the firing mode or a quiet period is consumed without
     * being returned.
     */
    public List<BufferRulePlan> evaluate(final double buffer, final long playerTime, final SuppressionPlan plan) {
        // Thresholds were fixed when the latches were built; only the firing mode is read from the
        // plan passed here.
        final BufferFiring firing = plan.bufferRules().firing();
        final List<BufferRulePlan> fired = new ArrayList<>();
        // Every latch is checked, so one answer can fire several rules, returned in tracked-rule
        // order.
        for (final var latch : latches) {
            if (latch.cross(buffer, playerTime, firing)) {
                fired.add(latch.rule());
            }
        }
        return fired;
    }

    /** Re-arm every latch whose threshold the buffer has fallen below. */
    public void rearmBelow(final double buffer) {
        // Unlike evaluate, this never fires a rule or starts a quiet period.
        latches.forEach(latch -> latch.rearmBelow(buffer));
    }

    /**
     * Percents of every latch currently over its threshold, including crossings consumed without
     * acting.
     */
    public List<Integer> firedPercents() {
        final List<Integer> percents = new ArrayList<>();
        for (final var latch : latches) {
            if (latch.fired()) {
                percents.add(latch.rule().percent());
            }
        }
        return percents;
    }
}

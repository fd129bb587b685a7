package italy.mlsac.net.suppression.plan;

import java.util.List;

/**
 * One buffer: when its percent of capacity is reached, these actions run.
 */
public record BufferRulePlan(
        int percent,
        boolean enabled,
        int restSeconds,
        List<InGameAction> actions
) {

    public BufferRulePlan {
        // Copied, so later edits to the caller's list never reach this plan.
        actions = List.copyOf(actions);
    }

    /** How long after firing the buffer stays quiet. */
    public long quietPeriodMillis() {
        // The long literal keeps the multiply out of int range: 30 seconds gives 30000.
        return restSeconds * 1000L;
    }
}

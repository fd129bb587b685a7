package italy.mlsac.net.config.suppression;

import java.util.List;

/**
 * A rule of {@code suppression.buffer:}. A rule with an unparsable
 * {@code percent} or cooldown is dropped individually; the boolean
 * {@code enabled} falls back to true when absent or of the wrong type.
 */
public record BufferRule(int percent, boolean enabled, int restSeconds, List<SuppressionAction> actions) {

    public BufferRule {
        actions = List.copyOf(actions);
    }

    /** The rule's percent expressed as an absolute share of {@code capacity}. */
    public double threshold(double capacity) {
        // Computed in double, so percent 25 of capacity 200 gives 50.0, and percent 5 of capacity
        // 10 gives 0.5.
        return percent * capacity / 100.0;
    }
}

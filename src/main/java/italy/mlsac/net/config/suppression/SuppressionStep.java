package italy.mlsac.net.config.suppression;

import java.util.List;

/**
 * A step of the ladder of {@code suppression.steps[]}: the actions that
 * fire at {@link #flag()}.
 */
public record SuppressionStep(int flag, List<SuppressionAction> actions) {
    /**
     * Made unmodifiable. The reader only builds steps that have at least one action.
     */
    public SuppressionStep {
        actions = List.copyOf(actions);
    }
}

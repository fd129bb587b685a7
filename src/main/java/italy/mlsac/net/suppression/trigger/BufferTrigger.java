/*
 * Bundles one answer's context with the rules it fired, and derives their highest percent and
 * combined action list.
 */
package italy.mlsac.net.suppression.trigger;

import italy.mlsac.net.suppression.plan.BufferRulePlan;
import italy.mlsac.net.suppression.plan.InGameAction;

import java.util.List;
import java.util.stream.Collectors;

/** The rules fired by one buffer answer, together with its context. */
public record BufferTrigger(TriggerContext context, List<BufferRulePlan> firedRules) {

    public BufferTrigger {
        // Copying the list means later changes to the caller's list cannot alter this trigger.
        firedRules = List.copyOf(firedRules);
    }

    public int highestPercent() {
        // Rules at 40 and 75 give 75; with no fired rules the result is 0.
        return firedRules.stream().mapToInt(BufferRulePlan::percent).max().orElse(0);
    }

    public List<InGameAction> actions() {
        // Actions are joined in rule order, and an action shared by two rules appears twice.
        return firedRules.stream()
                .flatMap(rule -> rule.actions().stream())
                .collect(Collectors.toUnmodifiableList());
    }
}

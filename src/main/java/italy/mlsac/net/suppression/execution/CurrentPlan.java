/*
 * Holds the active plan in an AtomicReference, so a replace on one thread is seen by later get
 * calls on others.
 */
package italy.mlsac.net.suppression.execution;

import italy.mlsac.net.suppression.plan.SuppressionPlan;

import java.util.concurrent.atomic.AtomicReference;

public final class CurrentPlan {

    private final AtomicReference<SuppressionPlan> plan;

    public CurrentPlan(SuppressionPlan initial) {
        plan = new AtomicReference<>(initial);
    }

    public SuppressionPlan get() {
        return plan.get();
    }

    public void replace(SuppressionPlan next) {
        plan.set(next);
    }
}

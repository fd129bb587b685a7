/*
 * Runs a list of in-game actions through an online or offline sink and returns what they applied
 * as an ActionReport.
 */
package italy.mlsac.net.suppression.execution;

import italy.mlsac.net.suppression.plan.InGameAction;
import italy.mlsac.net.suppression.time.MonotonicClock;
import italy.mlsac.net.suppression.trigger.TriggerContext;

import java.util.List;

public final class InGameApplier {

    private final ActionScene scene;
    private final CurrentPlan plan;
    private final MonotonicClock clock;

    public InGameApplier(ActionScene scene, CurrentPlan plan, MonotonicClock clock) {
        this.scene = scene;
        this.plan = plan;
        this.clock = clock;
    }

    public ActionReport applyOnline(List<InGameAction> actions, TriggerContext context, TrickRepeat repeat) {
        ActionReport report = new ActionReport();
        // The plan and the clock are read once here, so every action in the list shares the same
        // plan and timestamp.
        OnlineActions online = new OnlineActions(
                new OnlineActions.Round(scene, plan.get(), context, repeat, clock.clockMillis()), report);
        // Each action's offerTo calls back into the sink, so the sink decides how timed actions
        // and tricks are handled.
        actions.forEach(action -> action.offerTo(online));
        return report;
    }

    public ActionReport applyOffline(List<InGameAction> actions, TriggerContext context) {
        // The offline sink keeps its own report, which is returned after every action has been
        // offered.
        OfflineActions offline = new OfflineActions(scene, context, clock.clockMillis());
        actions.forEach(action -> action.offerTo(offline));
        return offline.report();
    }
}

/*
 * Applies in-game actions on the offline path: timed actions update the retained suspect state and
 * notify the watcher, and tricks are ignored.
 */
package italy.mlsac.net.suppression.execution;

import italy.mlsac.net.suppression.effect.EffectSnapshot;
import italy.mlsac.net.suppression.plan.InGameActionSink;
import italy.mlsac.net.suppression.plan.TimedAction;
import italy.mlsac.net.suppression.plan.TrickAction;
import italy.mlsac.net.suppression.suspect.SuspectState;
import italy.mlsac.net.suppression.trigger.TriggerContext;

import java.util.Optional;

final class OfflineActions implements InGameActionSink {

    private final ActionScene scene;
    private final TriggerContext context;
    private final long now;
    private final ActionReport report = new ActionReport();

    OfflineActions(ActionScene scene, TriggerContext context, long now) {
        this.scene = scene;
        this.context = context;
        this.now = now;
    }

    ActionReport report() {
        return report;
    }

    @Override
    public void timed(TimedAction action) {
        // If no state is retained for the suspect at this time, the action is dropped and adds no
        // token.
        Optional<SuspectState> state = scene.registry().retainedOffline(context.suspectId(), now);
        if (state.isEmpty()) {
            return;
        }
        // Recording returns the new snapshot, and the watcher receives it before the token is
        // reported.
        EffectSnapshot snapshot = state.get().record(action, now);
        scene.watcher().effectsChanged(context.suspectId(), snapshot);
        report.add(action.token());
    }

    /**
     * Tricks add nothing here, neither an effect nor a token.
     */
    @Override
    public void trick(TrickAction action) {
    }
}

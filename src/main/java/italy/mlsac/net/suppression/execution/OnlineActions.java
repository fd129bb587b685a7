/*
 * Applies in-game actions for an online suspect within one Round, which fixes the scene, plan,
 * context, repeat policy and time for the whole list. Timed actions record an effect in the
 * suspect's state and pass the new snapshot to the watcher. Tricks are performed on the suspect's
 * body and then announced. Each applied action adds a token to the shared report.
 */
package italy.mlsac.net.suppression.execution;

import italy.mlsac.net.suppression.notice.TrickAnnouncements;
import italy.mlsac.net.suppression.plan.InGameActionSink;
import italy.mlsac.net.suppression.plan.SuppressionPlan;
import italy.mlsac.net.suppression.plan.TimedAction;
import italy.mlsac.net.suppression.plan.TrickAction;
import italy.mlsac.net.suppression.plan.TrickTuning;
import italy.mlsac.net.suppression.suspect.SuspectState;
import italy.mlsac.net.suppression.trigger.TriggerContext;

import java.util.UUID;

final class OnlineActions implements InGameActionSink {

    private final Round round;
    private final ActionReport report;
    private final TrickAnnouncements announcements;

    OnlineActions(Round round, ActionReport report) {
        this.round = round;
        this.report = report;
        // The announcements come from one forOneEvent call, so every trick in one applyOnline call
        // goes through the same object.
        this.announcements = round.scene().broadcast().forOneEvent();
    }

    @Override
    public void timed(TimedAction action) {
        // Exempt suspects get no timed effect and no token.
        if (round.exempt()) {
            return;
        }
        UUID suspect = round.suspect();
        SuspectState state = round.scene().registry().suspectStateOf(suspect, round.plan());
        round.scene().watcher().effectsChanged(suspect, state.record(action, round.now()));
        report.add(action.token());
    }

    @Override
    public void trick(TrickAction action) {
        // admit is checked last, so OncePerTrigger uses up a type only when the suspect is neither
        // exempt nor paused. The type is used up even if performing then fails.
        boolean allowed = !round.exempt()
                && !round.scene().standing().paused(round.suspect())
                && round.repeat().admit(action.type());
        if (allowed && performed(action)) {
            report.add(action.type().profile().reportWord());
            announcements.announce(action.type(), round.tuningOf(action), round.context());
        }
    }

    /**
     * Returns false when the suspect has no body or the trick type has no effect; otherwise it
     * returns the effect's own result.
     */
    private boolean performed(TrickAction action) {
        ActionScene scene = round.scene();
        return scene.bodies().bodyOf(round.suspect())
                .flatMap(body -> scene.tricks().effectFor(action.type())
                        .map(effect -> effect.perform(body, round.tuningOf(action))))
                .orElse(false);
    }

    /**
     * tuningOf reads from the plan captured in this round.
     */
    record Round(ActionScene scene, SuppressionPlan plan, TriggerContext context, TrickRepeat repeat, long now) {

        UUID suspect() {
            return context.suspectId();
        }

        boolean exempt() {
            return scene.standing().exempt(suspect());
        }

        TrickTuning tuningOf(TrickAction action) {
            return plan.tricks().tuningOf(action.type());
        }
    }
}

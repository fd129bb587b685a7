/*
 * Bridges the suppression engine's command calls to the penalty command system. Running a ladder
 * text rebuilds a flag event from the trigger context and hands it to the penalty stage runner as
 * a one-entry list.
 */
package italy.mlsac.net.suppression.live;

import italy.mlsac.net.detection.PlayerFlagged;
import italy.mlsac.net.penalty.PenaltyCommands;
import italy.mlsac.net.suppression.server.CommandDispatch;
import italy.mlsac.net.suppression.trigger.TriggerContext;

import java.util.List;

public final class FeatureCommandDispatch implements CommandDispatch {

    private final PenaltyCommands penalties;

    public FeatureCommandDispatch(PenaltyCommands penalties) {
        this.penalties = penalties;
    }

    @Override
    public boolean punishing(String ladderText) {
        return penalties.punishing(ladderText);
    }

    @Override
    public void run(String ladderText, TriggerContext context) {
        // The final false marks the rebuilt event as not coming from a virtual player, whatever
        // origin the trigger had.
        PlayerFlagged event = new PlayerFlagged(context.suspectId(), context.suspectName(),
                context.vl(), context.probability(), context.buffer(), false);
        penalties.runStage(event, List.of(ladderText));
    }
}

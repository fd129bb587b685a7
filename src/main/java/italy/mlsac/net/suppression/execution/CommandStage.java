/*
 * Dispatches a stage's console commands and puts one token per dispatched command into the shared
 * report. The whole list is gated behind a per-suspect punishment cooldown.
 */
package italy.mlsac.net.suppression.execution;

import italy.mlsac.net.suppression.plan.CommandAction;
import italy.mlsac.net.suppression.server.CommandDispatch;
import italy.mlsac.net.suppression.server.SuppressionNotices;
import italy.mlsac.net.suppression.trigger.TriggerContext;

import java.util.List;

public final class CommandStage {

    public static final String COOLDOWN_TOKEN = "cmd skipped (cooldown)";

    private final CommandDispatch dispatch;
    private final PunishmentCooldown cooldown;
    private final SuppressionNotices notices;

    public CommandStage(CommandDispatch dispatch, PunishmentCooldown cooldown, SuppressionNotices notices) {
        this.dispatch = dispatch;
        this.cooldown = cooldown;
        this.notices = notices;
    }

    public void run(List<CommandAction> commands, TriggerContext context, ActionReport report) {
        if (commands.isEmpty()) {
            return;
        }
        // A single punishing command puts the whole list under the cooldown; a list with none
        // never checks the cooldown or records it.
        boolean punishing = commands.stream().anyMatch(candidate -> dispatch.punishing(candidate.ladderText()));
        // When the cooldown blocks, no command runs and only the cooldown token is reported.
        if (punishing && cooldown.blocks(context.suspectId())) {
            report.add(COOLDOWN_TOKEN);
            return;
        }
        if (punishing) {
            // The time is recorded before dispatch, so the cooldown starts even if a command then
            // fails.
            cooldown.record(context.suspectId());
        }
        for (CommandAction command : commands) {
            dispatchOne(command, context);
            report.add(command.token());
        }
    }

    private void dispatchOne(CommandAction command, TriggerContext context) {
        // A failing command is warned about and the loop goes on, and its token is still reported.
        try {
            dispatch.run(command.ladderText(), context);
        } catch (RuntimeException failure) {
            notices.warn("[Suppression] Command failed for " + context.suspectName() + ": " + failure);
        }
    }
}

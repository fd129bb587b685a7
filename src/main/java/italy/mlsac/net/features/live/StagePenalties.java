package italy.mlsac.net.features.live;

import italy.mlsac.net.detection.PlayerFlagged;
import italy.mlsac.net.guard.CommandOrigin;
import italy.mlsac.net.penalty.PenaltyCommands;
import italy.mlsac.net.penalty.StageCommandOutcome;
import italy.mlsac.net.punishment.LadderCommand;
import italy.mlsac.net.punishment.RungRunner;
import italy.mlsac.net.scoring.FlagContext;

import java.util.List;

/**
 * Runs the stage commands through the rung runner's no-cooldown operation,
 * in a suppression-stage origin for the flagged offence level.
 * {@link #punishing} tells whether a ladder command is a punishing one.
 */
public final class StagePenalties implements PenaltyCommands {

    private final RungRunner rungs;

    public StagePenalties(RungRunner rungs) {
        this.rungs = rungs;
    }

    @Override
    public StageCommandOutcome runStage(PlayerFlagged flag, List<String> ladderCommands) {
        // An empty ladder returns without calling the runner, so callers can tell nothing
        // configured apart from a stage that ran.
        if (ladderCommands.isEmpty()) {
            return StageCommandOutcome.NOTHING_TO_RUN;
        }
        // Skips the runner's cooldown. The origin carries the offence level, so the commands are
        // attributed to that suppression stage. RAN means the commands were handed over, not that
        // they succeeded.
        rungs.runWithoutCooldown(
                new FlagContext(
                        flag.player(), flag.playerNick(), flag.offenceLevel(),
                        flag.probability(), flag.buffer()),
                ladderCommands,
                CommandOrigin.suppressionStage(flag.offenceLevel()));
        return StageCommandOutcome.RAN;
    }

    @Override
    public boolean punishing(String ladderCommand) {
        // Parses the raw command text on every call.
        return LadderCommand.parse(ladderCommand).punishing();
    }
}

package italy.mlsac.net.punishment;

import italy.mlsac.net.guard.CommandOrigin;
import italy.mlsac.net.logbook.Logbook;
import italy.mlsac.net.scoring.FlagContext;

import java.util.List;

/**
 * Executes one ladder rung's commands for a target, subject to the punishment cooldown: a
 * punishing rung skips when the player was punished too recently, while rungs without
 * punishing commands still run.
 */
public final class RungRunner {
    private final CommandRunner commands;
    private final PunishCooldown cooldown;
    private final PenaltyClock clock;
    private final Logbook log;

    public RungRunner(CommandRunner commands, PunishCooldown cooldown, PenaltyClock clock, Logbook log) {
        this.commands = commands;
        this.cooldown = cooldown;
        this.clock = clock;
        this.log = log;
    }

    /**
     * Runs the rung if it clears the cooldown. Only a punishing rung is ever blocked: a rung
     * without punishing commands runs regardless of the cooldown.
     */
    public RungOutcome run(FlagContext target, List<String> configuredCommands) {
        List<LadderCommand> rung = parsed(configuredCommands);
        // Admission happens first, so the cooldown is already recorded before any command of the
        // rung runs.
        RungOutcome admission = admit(target, rung);
        if (admission == RungOutcome.RAN) {
            // The origin carries the offence level the rung was reached at.
            execute(target, rung, CommandOrigin.ladderStep(target.offenceLevel()));
        }
        return admission;
    }

    /**
     * Runs the commands outside the ordinary ladder climb: they record no cooldown and cannot
     * be blocked by one.
     */
    public void runWithoutCooldown(FlagContext target, List<String> configuredCommands, CommandOrigin origin) {
        execute(target, parsed(configuredCommands), origin);
    }

    private RungOutcome admit(FlagContext target, List<LadderCommand> rung) {
        if (rung.isEmpty()) {
            return RungOutcome.NOTHING_TO_RUN;
        }
        // A rung with no punishing command neither checks nor records the cooldown, so it never
        // delays a later punishing rung.
        if (rung.stream().noneMatch(LadderCommand::punishing)) {
            return RungOutcome.RAN;
        }
        // The same instant is used for the check and the record, so the stored time matches the
        // decision.
        long now = clock.wallMillisNow();
        if (cooldown.blocks(target.player(), now)) {
            log.debug("[Penalty] Skipped rung for " + target.playerNick() + " (VL "
                    + target.offenceLevel() + "): punishment cooldown");
            return RungOutcome.SKIPPED_COOLDOWN;
        }
        // A cooldown is recorded only when the rung is admitted; a skipped rung does not extend an
        // active cooldown.
        cooldown.record(target.player(), now);
        return RungOutcome.RAN;
    }

    private void execute(FlagContext target, List<LadderCommand> rung, CommandOrigin origin) {
        // Commands run in configured order, one after another.
        for (LadderCommand command : rung) {
            commands.run(command, target, origin);
        }
    }

    private static List<LadderCommand> parsed(List<String> configuredCommands) {
        // Every configured line is parsed, in order, each time the rung is run or bypassed.
        return configuredCommands.stream().map(LadderCommand::parse).toList();
    }
}

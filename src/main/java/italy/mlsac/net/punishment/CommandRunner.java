package italy.mlsac.net.punishment;

import italy.mlsac.net.guard.CommandOrigin;
import italy.mlsac.net.guard.ConsoleGate;
import italy.mlsac.net.guard.ConsoleOrder;
import italy.mlsac.net.guard.PunishedPlayer;
import italy.mlsac.net.logbook.Logbook;
import italy.mlsac.net.scoring.FlagContext;
import italy.mlsac.net.scoring.VerdictOrigin;

import java.util.Optional;
import java.util.function.Supplier;

/**
 * Runs one punishment rung command behind the guard stack.
 *
 * <p>Runtime exceptions are caught per command, logged, and swallowed.
 */
public final class CommandRunner {

    /** History text for a console command skipped over an unsafe nickname, beside the kick. */
    static final String UNSAFE_HISTORY_TEXT = "DIRECT_KICK (unsafe name)";
    /** Report command name for the same case, beside the kick alert. */
    static final String UNSAFE_REPORTED_COMMAND = "DIRECT_KICK";

    private final Supplier<PenaltyRules> rules;
    private final PenaltyServer server;
    private final PenaltyDispatch dispatch;
    private final KickHistory history;
    private final PenaltyClock clock;
    private final Logbook log;
    private final ConsoleGate gate;

    public CommandRunner(
            Supplier<PenaltyRules> rules, PenaltyServer server, PenaltyDispatch dispatch,
            KickHistory history, PenaltyClock clock, Logbook log, ConsoleGate gate) {
        this.rules = rules;
        this.server = server;
        this.dispatch = dispatch;
        this.history = history;
        this.clock = clock;
        this.log = log;
        this.gate = gate;
    }

    /** Runs one command isolated; a failure is logged and swallowed. */
    public void run(LadderCommand command, FlagContext target, CommandOrigin origin) {
        // Only RuntimeException is caught, so a failing command is logged and the call returns
        // normally; Errors still propagate.
        try {
            execute(command, target, origin);
        } catch (RuntimeException failure) {
            log.severe("[Penalty] Command failed for " + target.playerNick()
                    + ": " + command.configured(), failure);
        }
    }

    private void execute(LadderCommand command, FlagContext target, CommandOrigin origin) {
        // A skipped punishing command means the target stays connected, so kick it instead.
        if (rules.get().nickGuard() && command.consoleCommand()
                && !SafeNames.safe(target.playerNick())) {
            kickUnsafeName(command, target);
            return;
        }

        // Console commands, animated ones included, pass the admission gate; staff notices bypass it.
        Optional<String> resolved = guarded(command, target, origin,
                PenaltyText.resolve(command.body(), target));
        // Empty means the gate refused: nothing is recorded, handed over, dispatched or reported.
        if (resolved.isEmpty()) { return; }

        // History and handedOver run before dispatch, so if dispatch throws, the record stays but
        // no report is sent.
        history.add(record(target, command.configured()));
        server.handedOver(command.configured());
        command.dispatch(dispatch, target.player(), resolved.get());
        // Staff notices never report. Animated arms always report. Console arms report only for a
        // destructive head.
        if (command.punishing()) {
            report(target,
                    new PunishEvent(target.player(), target.playerNick(),
                            target.probability(), target.buffer(), target.offenceLevel(),
                            command.reportedAction(), command.configured()));
        }
    }

    /** Admits one console command on its origin; animated commands use the animated origin. */
    private Optional<String> guarded(LadderCommand command, FlagContext target,
                                     CommandOrigin origin, String resolved) {
        // Staff notices skip the gate and keep their resolved text.
        if (!command.consoleCommand()) { return Optional.of(resolved); }
        // Animated arms are admitted under the animated variant of the origin.
        CommandOrigin source = command instanceof LadderCommand.Animated
                ? origin.animated() : origin;
        return gate.admit(ConsoleOrder.against(resolved, source,
                new PunishedPlayer(target.playerNick(), target.player())));
    }

    private void kickUnsafeName(LadderCommand command, FlagContext target) {
        // No console command may receive an unsafe nick, including escalated rungs.
        log.warn("[Penalty] skipped console command for unusual nick " + target.playerNick()
                + ", kicked instead; configured command was: " + command.configured());
        // History and report name the kick that really ran, not the blocked command.
        history.add(record(target, UNSAFE_HISTORY_TEXT));
        // The reason carries only the offence level, e.g. "MLSAC Detection (VL:3)", never the
        // nick.
        server.kickNextTick(target.player(),
                "MLSAC Detection (VL:" + target.offenceLevel() + ")");
        report(target,
                new PunishEvent(target.player(), target.playerNick(),
                        target.probability(), target.buffer(), target.offenceLevel(),
                        "kick", UNSAFE_REPORTED_COMMAND));
    }

    // A PACKET_INTEGRITY flag reports under the model name "integrity".
    private void report(FlagContext target, PunishEvent event) {
        // Integrity flags use the model overload; every other origin uses the plain report.
        if (target.origin() == VerdictOrigin.PACKET_INTEGRITY) {
            server.punishReport(event, "integrity");
        } else {
            server.punishReport(event);
        }
    }

    /**
     * The time stamp is taken when the record is built, not when the flag arrived.
     */
    private KickLogLine record(FlagContext target, String commandText) {
        return new KickLogLine(target.playerNick(), target.probability(), target.buffer(),
                target.offenceLevel(), clock.localTimeStamp(), commandText);
    }
}

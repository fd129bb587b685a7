/*
 * Decides for each console command the site asks for whether it runs, and in what text. A command
 * passes four checks in order, any of which can stop it: raw shape, root (with the configured
 * extra roots), player argument, and per-minute budget. Every refusal is reported, and the
 * settings' mode decides whether a refused command is dropped or still dispatched. Only the budget
 * keeps state between calls.
 */
package italy.mlsac.net.guard;

import italy.mlsac.net.config.guard.CommandGuardSettings;

import java.util.Optional;
import java.util.function.LongSupplier;
import java.util.function.Supplier;

/** The gate that vets every console dispatch from the site before the server runs it. */
public final class CommandGuard implements ConsoleGate {

    private final Supplier<CommandGuardSettings> settings;
    private final RootPolicy roots;
    private final TargetRule targets;
    private final DispatchBudget budget;
    private final GuardReport report;
    private final LongSupplier clock;

    public CommandGuard(
            Supplier<CommandGuardSettings> settings,
            RootPolicy roots,
            TargetRule targets,
            DispatchBudget budget,
            GuardReport report,
            LongSupplier clock) {
        this.settings = settings;
        this.roots = roots;
        this.targets = targets;
        this.budget = budget;
        this.report = report;
        this.clock = clock;
    }

    @Override
    public Optional<String> admit(ConsoleOrder order) {
        // Read once and passed down, so one decision uses a single settings snapshot even if the
        // supplier returns something new mid-call.
        CommandGuardSettings current = settings.get();
        if (!current.enabled() || order.command().isBlank()) {
            // A disabled gate or a blank command passes through unchanged.
            return Optional.of(order.command());
        }

        // Checked on the raw text before parsing, so this refusal carries no normalised text and a
        // dispatching mode sends the command exactly as submitted.
        Optional<GuardRefusal> shape = CommandShape.refusal(order.command());
        if (shape.isPresent()) {
            return refuse(order, shape.get(), current, Optional.empty());
        }

        CommandLine line = CommandLine.parse(order.command());

        RootVerdict verdict = roots.judge(line, current.extraAllowedRoots());
        if (verdict instanceof RootVerdict.Refused refused) {
            return refuse(order, refused.refusal(), current, Optional.of(line.text()));
        }
        RootVerdict.Cleared cleared = (RootVerdict.Cleared) verdict;

        // The policy names which argument, counted from zero after the root, holds the player; for
        // "ban Steve" that is 0. Without such an index only the budget is left to check.
        Optional<GuardRefusal> target = cleared.targetArgument().isPresent()
                ? targets.check(line, cleared.targetArgument().getAsInt(), order.target())
                : Optional.empty();
        if (target.isPresent()) {
            return refuse(order, target.get(), current, Optional.of(line.text()));
        }

        return spend(order, line, cleared.rootKey(), current);
    }

    private Optional<String> spend(
            ConsoleOrder order, CommandLine line, String rootKey, CommandGuardSettings current) {
        long now = clock.getAsLong();
        Optional<GuardRefusal> overBudget = budget.check(rootKey, order.target(), now, current);
        // The detail of a BURST refusal is the player count that DispatchBudget writes as decimal
        // text, which parseInt reads back; PAUSED and both rate limits take the plain refusal path
        // below.
        if (overBudget.isPresent() && overBudget.get().reason() == GuardReason.BURST) {
            // A burst pauses everything, so it is reported on its own and never as a plain refusal.
            report.burst(rootKey, Integer.parseInt(overBudget.get().detail()),
                    current.burstPauseMinutes(), current.mode());
        } else {
            overBudget.ifPresent(refusal -> report.refused(order, refusal, current.mode()));
        }

        // A command over budget still runs, and is still counted, when the mode dispatches refused
        // commands.
        boolean dispatch = overBudget.isEmpty() || current.mode().dispatchesRefused();
        if (!dispatch) {
            return Optional.empty();
        }
        // Recorded only when dispatched, with the same timestamp the check used, so commands
        // dropped in a blocking mode never use up the budget.
        budget.record(rootKey, order.target(), now);
        return Optional.of(line.text());
    }

    /**
     * Reports every refusal whatever the mode, then returns the parsed text when parsing happened,
     * otherwise the original: "/kick  Steve" refused by its target comes back as "kick Steve".
     */
    private Optional<String> refuse(
            ConsoleOrder order,
            GuardRefusal refusal,
            CommandGuardSettings current,
            Optional<String> normalised) {
        report.refused(order, refusal, current.mode());
        if (!current.mode().dispatchesRefused()) {
            return Optional.empty();
        }
        return Optional.of(normalised.orElse(order.command()));
    }
}

/*
 * Applies a buffer trigger's in-game actions on the suspect's thread, then reports the result to
 * staff and the ledger. ServerThreads receives two callbacks: one applies the actions online with
 * a fresh OncePerTrigger, and the other applies them offline. Either way, the resulting report
 * goes to announce inside that same callback.
 */
package italy.mlsac.net.suppression.execution;

import italy.mlsac.net.suppression.notice.BufferTriggerLine;
import italy.mlsac.net.suppression.notice.StaffLines;
import italy.mlsac.net.suppression.server.ServerThreads;
import italy.mlsac.net.suppression.server.SuppressionLedger;
import italy.mlsac.net.suppression.trigger.BufferTrigger;

import java.util.List;

public final class BufferTriggerRunner {

    private final ServerThreads threads;
    private final InGameApplier applier;
    private final StaffLines lines;
    private final CurrentPlan plan;
    private final SuppressionLedger ledger;

    public BufferTriggerRunner(ServerThreads threads, InGameApplier applier, StaffLines lines, CurrentPlan plan) {
        // Without a ledger argument, SuppressionLedger.NONE is used.
        this(threads, applier, lines, plan, SuppressionLedger.NONE);
    }

    public BufferTriggerRunner(ServerThreads threads, InGameApplier applier, StaffLines lines,
                               CurrentPlan plan, SuppressionLedger ledger) {
        this.threads = threads;
        this.applier = applier;
        this.lines = lines;
        this.plan = plan;
        this.ledger = ledger;
    }

    public void run(BufferTrigger trigger) {
        // A new OncePerTrigger per run lets each trick type fire at most once within this trigger,
        // and again on the next one.
        threads.onSuspectThread(trigger.context().suspectId(),
                () -> announce(trigger, applier.applyOnline(trigger.actions(), trigger.context(), new OncePerTrigger())),
                () -> announce(trigger, applier.applyOffline(trigger.actions(), trigger.context())));
    }

    /**
     * Staff get a line only when something was applied (no tokens, no line). The ledger also
     * records only when something was applied.
     */
    private void announce(BufferTrigger trigger, ActionReport report) {
        // consoleEcho comes from whichever plan is current when announce runs.
        lines.send(new BufferTriggerLine(trigger), report.tokens(), plan.get().consoleEcho());
        List<String> applied = report.tokens();
        if (!applied.isEmpty()) {
            // Records the trigger's highest percent together with the applied tokens.
            ledger.bufferTriggered(trigger.context(), trigger.highestPercent(), applied);
        }
    }
}

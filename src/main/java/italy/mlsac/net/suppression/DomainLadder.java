package italy.mlsac.net.suppression;

import italy.mlsac.net.suppression.chain.ChainBoard;
import italy.mlsac.net.suppression.chain.LadderChain;
import italy.mlsac.net.suppression.execution.BufferTriggerRunner;
import italy.mlsac.net.suppression.execution.CurrentPlan;
import italy.mlsac.net.suppression.execution.StageRunner;
import italy.mlsac.net.suppression.plan.BufferRulePlan;
import italy.mlsac.net.suppression.plan.LadderStep;
import italy.mlsac.net.suppression.plan.SuppressionPlan;
import italy.mlsac.net.suppression.suspect.BufferReadout;
import italy.mlsac.net.suppression.time.MonotonicClock;
import italy.mlsac.net.suppression.trigger.BufferAnswer;
import italy.mlsac.net.suppression.trigger.BufferTrigger;
import italy.mlsac.net.suppression.trigger.FlagEvent;
import italy.mlsac.net.suppression.trigger.RuleLatches;
import italy.mlsac.net.suppression.trigger.SuspectOrigin;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * One suppression domain: an active {@linkplain SuppressionPlan plan}, the ladder steps its flags
 * enter, and the per-suspect rules it evaluates. It does nothing until a plan is applied.
 */
public final class DomainLadder {

    private final CurrentPlan plan;
    private final ChainBoard chains;
    private final StageRunner stages;
    private final BufferTriggerRunner bufferTriggers;
    private final MonotonicClock clock;

    /** {@code synchronized} on each keeps one suspect's rule evaluation untorn. */
    private final Map<UUID, RuleLatches> latches = new ConcurrentHashMap<>();
    /**
     * Volatile so threads reading flags, answers and ticks see apply's switch without a lock.
     * apply writes it after replacing the plan, so a reader that sees true also sees the new plan.
     */
    private volatile boolean active;

    public DomainLadder(CurrentPlan plan, ChainBoard chains, StageRunner stages,
                        BufferTriggerRunner bufferTriggers, MonotonicClock clock) {
        this.plan = plan;
        this.chains = chains;
        this.stages = stages;
        this.bufferTriggers = bufferTriggers;
        this.clock = clock;
    }

    public SuppressionPlan plan() {
        return plan.get();
    }

    public boolean active() {
        return active;
    }

    /**
     * Hand a plan to the domain. An empty plan deactivates the domain, installs the idle plan and
     * drops every latch.
     *
     * @param next    the plan to apply
     * @param readout supplies the buffer each suspect enters with
     */
    public void apply(Optional<SuppressionPlan> next, BufferReadout readout) {
        // Clearing active first stops onFlag, onAnswer and tick before the idle plan and the empty
        // latch map go in. Held chains are kept and still count in pendingCommands.
        if (next.isEmpty()) {
            active = false;
            plan.replace(SuppressionPlan.idle());
            latches.clear();
            return;
        }
        SuppressionPlan fresh = next.get();
        plan.replace(fresh);
        // Only suspects that already hold latches are rebuilt, each re-armed against the buffer it
        // holds now. A suspect with no readout counts as buffer 0. Suspects seen later get fully
        // armed latches in onAnswer.
        latches.replaceAll((id, old) -> RuleLatches.forCurrentBuffer(fresh, readout.currentBuffer(id).orElse(0d)));
        active = true;
    }

    /** Enter the ladder while active: the step the flag's VL reaches starts a chain. Bench flags are ignored. */
    public void onFlag(FlagEvent flag) {
        if (!active || flag.origin() == SuspectOrigin.BENCH) return;
        Optional<LadderStep> step = plan.get().ladder().stepFor(flag.context().vl());
        if (step.isEmpty()) return;
        long now = clock.clockMillis();
        chains.start(LadderChain.start(flag.context(), step.get(), now), now).forEach(stages::run);
    }

    /** Evaluate a buffer the detection engine just produced. */
    public Optional<BufferTrigger> onAnswer(BufferAnswer answer) {
        if (!active || !answer.evaluatesRules()) return Optional.empty();
        SuppressionPlan current = plan.get();
        UUID id = answer.context().suspectId();
        // The first answer for a suspect creates fully armed latches under the plan read just
        // above.
        RuleLatches own = latches.computeIfAbsent(id, missing -> RuleLatches.armed(current));

        List<BufferRulePlan> fired;
        // The lock is per suspect, so two answers for the same suspect evaluate one after the
        // other while different suspects never contend. The trigger runs after the lock is
        // released.
        synchronized (own) {
            fired = own.evaluate(answer.context().buffer(), clock.clockMillis(), current);
        }
        if (fired.isEmpty()) return Optional.empty();

        BufferTrigger trigger = new BufferTrigger(answer.context(), fired);
        bufferTriggers.run(trigger);
        return Optional.of(trigger);
    }

    /** Re-arm the rules of a suspect whose buffer just fell. */
    public void onBufferLowered(UUID suspectId, double buffer) {
        // A suspect with no latches has nothing to re-arm, and no entry is created for it.
        RuleLatches own = latches.get(suspectId);
        if (own == null) return;
        synchronized (own) {
            own.rearmBelow(buffer);
        }
    }

    /** Advance every chain whose next command came due, while active. */
    public void tick() {
        if (!active) return;
        chains.due(clock.clockMillis()).forEach(stages::run);
    }

    /** Drop the latches a suspect holds in this domain. */
    public void quitSeen(UUID suspectId) {
        latches.remove(suspectId);
    }

    public int pendingCommands() {
        return chains.pendingCommands();
    }

    /** Shutdown: drops every held chain and latch. */
    public void release() {
        // Leaves active and the plan as they are, so a later flag can still start chains under the
        // current plan.
        chains.clear();
        latches.clear();
    }
}

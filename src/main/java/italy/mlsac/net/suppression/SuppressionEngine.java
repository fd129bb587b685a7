package italy.mlsac.net.suppression;

import italy.mlsac.net.suppression.chain.ChainBoard;
import italy.mlsac.net.suppression.chain.LadderChain;
import italy.mlsac.net.suppression.effect.EffectSnapshot;
import italy.mlsac.net.suppression.execution.BufferTriggerRunner;
import italy.mlsac.net.suppression.execution.CurrentPlan;
import italy.mlsac.net.suppression.execution.StageRunner;
import italy.mlsac.net.suppression.plan.BufferRulePlan;
import italy.mlsac.net.suppression.plan.LadderStep;
import italy.mlsac.net.suppression.plan.SuppressionPlan;
import italy.mlsac.net.suppression.server.EffectWatcher;
import italy.mlsac.net.suppression.server.SuppressionNotices;
import italy.mlsac.net.suppression.suspect.BufferReadout;
import italy.mlsac.net.suppression.suspect.SuspectRegistry;
import italy.mlsac.net.suppression.suspect.SuspectState;
import italy.mlsac.net.suppression.time.MonotonicClock;
import italy.mlsac.net.suppression.trigger.BufferAnswer;
import italy.mlsac.net.suppression.trigger.BufferTrigger;
import italy.mlsac.net.suppression.trigger.FlagEvent;
import italy.mlsac.net.suppression.trigger.SuspectOrigin;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

/**
 * The engine that turns detection evidence into punishment.
 *
 * <p>It owns the per-suspect state in its registry, and runs whatever stages and triggers come
 * due through the runners it was given.
 */
public final class SuppressionEngine {

    private final CurrentPlan plan;
    private final SuspectRegistry registry;
    private final ChainBoard chains;
    private final StageRunner stages;
    private final BufferTriggerRunner bufferTriggers;
    private final SuspectExits exits;
    private final EffectWatcher watcher;
    private final SuppressionNotices notices;
    private final MonotonicClock clock;
    /**
     * The cadence counts from construction, so the first sweep is owed one cadence after the
     * engine is built, not at the first tick.
     */
    private final SweepCadence sweep;

    public SuppressionEngine(EngineParts parts) {
        this.plan = parts.plan();
        this.registry = parts.registry();
        this.chains = parts.chains();
        this.stages = parts.stages();
        this.bufferTriggers = parts.bufferTriggers();
        this.exits = parts.exits();
        this.watcher = parts.watcher();
        this.notices = parts.notices();
        this.clock = parts.clock();
        this.sweep = new SweepCadence(clock.clockMillis());
    }

    /**
     * @return the plan the engine currently runs
     */
    public SuppressionPlan plan() {
        return plan.get();
    }

    /**
     * Start a ladder chain from a verdict the port delivered. A bench reading never enters the
     * ladder.
     *
     * @param flag the flag detection raised for the suspect
     */
    public void onFlag(FlagEvent flag) {
        // Unlike DomainLadder there is no active gate. The engine always runs under its current
        // plan, which is the initial plan until applyPlan replaces it.
        if (flag.origin() == SuspectOrigin.BENCH) {
            return;
        }
        // A VL that reaches no ladder step starts nothing.
        final Optional<LadderStep> step = plan.get().ladder().stepFor(flag.context().vl());
        if (step.isEmpty()) {
            return;
        }
        // The same instant stamps the chain and asks the board what is due, so stages due at once
        // run on that reading.
        final long now = clock.clockMillis();
        final LadderChain chain = LadderChain.start(flag.context(), step.get(), now);
        chains.start(chain, now).forEach(stages::run);
    }

    /**
     * Evaluate the per-suspect rules against a shipped buffer.
     *
     * <p>An answer whose {@link BufferAnswer#evaluatesRules()} is false is ignored before any
     * shared state is touched.
     *
     * @param answer the buffer answer from detection
     * @return the trigger a rule produced; empty when nothing fired
     */
    public Optional<BufferTrigger> onAnswer(BufferAnswer answer) {
        // Rejected before the registry is asked for this suspect's state.
        if (!answer.evaluatesRules()) {
            return Optional.empty();
        }
        final SuppressionPlan current = plan.get();
        final UUID id = answer.context().suspectId();
        // The plan is read once, and the same value is passed to the registry and to evaluate, so
        // a concurrent reload cannot mix two plans in one evaluation.
        final List<BufferRulePlan> fired = registry.suspectStateOf(id, current)
                .evaluate(answer.context().buffer(), clock.clockMillis(), current);
        if (fired.isEmpty()) {
            return Optional.empty();
        }
        final BufferTrigger trigger = new BufferTrigger(answer.context(), fired);
        // The trigger is handed to the runner before it is returned, so the caller gets a trigger
        // that has already been dispatched.
        bufferTriggers.run(trigger);
        return Optional.of(trigger);
    }

    /**
     * Re-arm a suspect's rules once their buffer has fallen far enough.
     *
     * @param suspectId the suspect
     * @param buffer    the buffer it now reads
     */
    public void onBufferLowered(UUID suspectId, double buffer) {
        // An unknown suspect is skipped, and no state is created for it.
        registry.existing(suspectId).ifPresent(state -> state.rearmBelow(buffer));
    }

    /**
     * One beat of the engine's clock.
     *
     * <p>Runs the commands that came due and takes the sweep only when its own cadence says one
     * is owed.
     */
    public void tick() {
        final long now = clock.clockMillis();
        // Due commands advance on every tick, while the registry and idle sweeps only run when the
        // cadence says one is owed.
        chains.due(now).forEach(stages::run);
        if (sweep.due(now)) {
            registry.sweep(now, watcher::effectsChanged);
            exits.sweepIdle();
        }
    }

    /**
     * Record a suspect's disconnect.
     *
     * @param suspectId the suspect who left
     */
    public void quitSeen(UUID suspectId) {
        // leave stamps the departure and reads the current plan. The resulting snapshot goes to
        // the watcher before exits.quit releases the suspect.
        final EffectSnapshot snapshot = registry.leave(suspectId, clock.clockMillis(), plan.get());
        // Report the effects the departure left behind before releasing the suspect.
        watcher.effectsChanged(suspectId, snapshot);
        exits.quit(suspectId);
    }

    /**
     * Restore a rejoining suspect and report their effects.
     *
     * @param suspectId the suspect who came back
     */
    public void onJoin(UUID suspectId) {
        watcher.effectsChanged(suspectId, registry.rejoin(suspectId, clock.clockMillis()));
    }

    /**
     * Install the plan a reload produced and rebuild the latches from the current buffers.
     *
     * @param next    the fresh plan
     * @param buffers the buffers currently shipped
     */
    public void applyPlan(SuppressionPlan next, BufferReadout buffers) {
        // The plan is replaced before the latches are rebuilt. An answer evaluated in between runs
        // the new plan against the old latches.
        plan.replace(next);
        registry.rebuildLatches(next, buffers);
    }

    /**
     * Which rules have already fired for a suspect.
     *
     * @param suspectId the suspect
     * @return the percents; empty when the suspect is unknown
     */
    public List<Integer> firedRulePercents(UUID suspectId) {
        return registry.existing(suspectId)
                .map(SuspectState::firedPercents)
                .orElse(List.of());
    }

    /**
     * @return the number of pending commands across every chain
     */
    public int pendingCommands() {
        return chains.pendingCommands();
    }

    /**
     * Shut down: warn about the pending commands being dropped, clear chains and registry, then
     * free every suspect.
     */
    public void release() {
        // Read before clearing, since the board reports zero afterwards.
        final int pending = chains.pendingCommands();
        if (pending > 0) {
            notices.warn("[Suppression] Dropped " + pending + " pending suppression command(s) at shutdown");
        }
        chains.clear();
        registry.clear();
        // Suspects are freed only after chains and registry are cleared, so no held chain runs
        // against a freed suspect.
        exits.freeEverySuspect();
    }
}

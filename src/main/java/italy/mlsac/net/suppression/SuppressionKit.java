/*
 * Builds the whole suppression object graph once, in the constructor, from the host's ports, and
 * hands its parts out through plain getters. Two punishing paths come out of it: the gameplay
 * engine and the crystal domain ladder. They share the action scene, the punishment cooldown and
 * the staff lines, but each has its own plan holder, chain board and command dispatch. The lag
 * parts (miss, delay and the motion ticker) all read lag levels through the one effect readout and
 * share one lag runtime store, one lag table and the ports' randomness.
 */
package italy.mlsac.net.suppression;

import italy.mlsac.net.suppression.chain.ChainBoard;
import italy.mlsac.net.suppression.damage.DamageCauses;
import italy.mlsac.net.suppression.damage.DamageSuppression;
import italy.mlsac.net.suppression.damage.FinalDamageScaler;
import italy.mlsac.net.suppression.execution.ActionScene;
import italy.mlsac.net.suppression.execution.BufferTriggerRunner;
import italy.mlsac.net.suppression.execution.CommandStage;
import italy.mlsac.net.suppression.execution.CurrentPlan;
import italy.mlsac.net.suppression.execution.InGameApplier;
import italy.mlsac.net.suppression.execution.PunishmentCooldown;
import italy.mlsac.net.suppression.execution.StageRunner;
import italy.mlsac.net.suppression.lag.LagTable;
import italy.mlsac.net.suppression.lag.hit.MissLag;
import italy.mlsac.net.suppression.lag.motion.GroundLag;
import italy.mlsac.net.suppression.lag.motion.GroundPulseRule;
import italy.mlsac.net.suppression.lag.motion.RotateLag;
import italy.mlsac.net.suppression.lag.motion.SetbackLag;
import italy.mlsac.net.suppression.lag.motion.TurnRoll;
import italy.mlsac.net.suppression.lag.packet.DelayLag;
import italy.mlsac.net.suppression.lag.packet.HeldDisposal;
import italy.mlsac.net.suppression.lag.runtime.CombatLedger;
import italy.mlsac.net.suppression.lag.runtime.LagRuntimes;
import italy.mlsac.net.suppression.lag.runtime.LagTicker;
import italy.mlsac.net.suppression.notice.StaffLines;
import italy.mlsac.net.suppression.notice.StockTrickTexts;
import italy.mlsac.net.suppression.notice.TrickBroadcast;
import italy.mlsac.net.suppression.notice.TrickTextChoice;
import italy.mlsac.net.suppression.plan.SuppressionPlan;
import italy.mlsac.net.suppression.standing.CachedExemption;
import italy.mlsac.net.suppression.standing.EffectReadout;
import italy.mlsac.net.suppression.standing.SuspectStanding;
import italy.mlsac.net.suppression.suspect.RetentionPolicy;
import italy.mlsac.net.suppression.suspect.SuspectRegistry;
import italy.mlsac.net.suppression.trick.DropWeaponTrick;
import italy.mlsac.net.suppression.trick.LaunchTrick;
import italy.mlsac.net.suppression.trick.ShuffleInventoryTrick;
import italy.mlsac.net.suppression.trick.StoragePermutation;
import italy.mlsac.net.suppression.trick.TrickEffects;

import java.util.List;

/**
 * The assembled suppression engine: every registry, ticker, stage, and lag kept behind one object
 * so the host holds one handle instead of eight fields and wires exactly once.
 *
 * @param <P> the held packet type disposal operates on
 */
public final class SuppressionKit<P> {

    private final SuppressionEngine engine;
    /**
     * The crystal ladder sits apart from the engine's plan and chains, so replacing the gameplay
     * plan leaves it untouched.
     */
    private final DomainLadder crystal;
    private final EffectReadout readout;
    private final DamageSuppression damage;
    private final DelayLag<P> delay;
    private final LagTicker ticker;
    private final LagRuntimes<P> lagRuntimes;
    private final CombatLedger combat;

    /**
     * @param ports       the host's seams, built once
     * @param initialPlan the plan in force until the host says otherwise
     */
    public SuppressionKit(SuppressionPorts ports, SuppressionPlan initialPlan) {
        // Delegates with HeldDisposal.forgetting() as the discard for packets the engine still
        // holds.
        this(ports, initialPlan, HeldDisposal.forgetting());
    }

    /**
     * @param ports        the host's seams, built once
     * @param initialPlan  the plan in force until the host says otherwise
     * @param heldDisposal the host's discard for a packet the engine still holds
     */
    public SuppressionKit(SuppressionPorts ports, SuppressionPlan initialPlan,
                          HeldDisposal<P> heldDisposal) {
        // The applier, both runners and the engine all hold this same holder, so the plan
        // SuppressionEngine.applyPlan installs is the one they read next.
        CurrentPlan plan = new CurrentPlan(initialPlan);
        // This one registry goes to the readout, the action scene and the engine, so all three
        // work on the same per-suspect state.
        SuspectRegistry registry = new SuspectRegistry(RetentionPolicy.standard());
        // Standing is shared by the readout, the scene, the exits and the delay lag, so an
        // exemption or status answer reads the same to each.
        SuspectStanding standing = new SuspectStanding(ports.status(),
                new CachedExemption(ports.exemption(), ports.clock()),
                ports.lagExempt());
        this.readout = new EffectReadout(registry, standing, ports.clock());
        // Built before the tricks because LaunchTrick needs it; the exits, miss, delay and ticker
        // hold the same instance.
        this.lagRuntimes = new LagRuntimes<>(heldDisposal);
        this.combat = new CombatLedger();
        // The lag table is shared by the miss, delay, setback, ground and rotate lags.
        LagTable table = LagTable.standard();
        TrickEffects tricks = new TrickEffects(List.of(
                new ShuffleInventoryTrick(new StoragePermutation(ports.random())),
                new DropWeaponTrick(),
                new LaunchTrick(lagRuntimes)));
        // Trick lines fall back to the engine's stock texts.
        TrickBroadcast tricksBroadcast = new TrickBroadcast(
                new TrickTextChoice(ports.texts(), StockTrickTexts.legacyEditorTexts()),
                ports.notices());
        // The scene is passed to both appliers below, so gameplay and crystal actions go through
        // the same registry, bodies and tricks.
        ActionScene scene = new ActionScene(registry, standing, ports.bodies(), tricks, tricksBroadcast,
                ports.watcher());
        InGameApplier applier = new InGameApplier(scene, plan, ports.clock());
        StaffLines staff = new StaffLines(ports.texts(), ports.notices());
        // The cooldown stamps against the wall clock rather than the monotonic clock, and both
        // command stages share it.
        PunishmentCooldown cooldown = new PunishmentCooldown(ports.wallClock());
        CommandStage commands = new CommandStage(ports.commands(), cooldown, ports.notices());
        // Only the gameplay runners receive the ledger; the crystal runners further down are built
        // without one.
        StageRunner stages = new StageRunner(ports.threads(), applier, commands, staff, plan, ports.ledger());
        BufferTriggerRunner triggers = new BufferTriggerRunner(ports.threads(), applier, staff, plan, ports.ledger());
        // Lag levels are passed as a method reference, so the exits read them from the readout at
        // the time of the call.
        SuspectExits exits = new SuspectExits(lagRuntimes, readout::lagLevels, combat, standing, cooldown);
        // This chain board belongs to the gameplay engine alone; the crystal ladder gets a fresh
        // one.
        this.engine = new SuppressionEngine(new EngineParts(plan, registry, new ChainBoard(), stages,
                triggers, exits, ports.watcher(), ports.notices(), ports.clock()));

        // The crystal ladder shares the action scene, the cooldown and the staff lines with the
        // gameplay engine, but keeps its own plan, chain board and commands, and runs without a ledger.
        CurrentPlan crystalPlan = new CurrentPlan(SuppressionPlan.idle());
        // The crystal applier reads the crystal plan holder, which starts idle, while working
        // through the shared scene.
        InGameApplier crystalApplier = new InGameApplier(scene, crystalPlan, ports.clock());
        CommandStage crystalCommands = new CommandStage(ports.crystalCommands(), cooldown, ports.notices());
        this.crystal = new DomainLadder(crystalPlan, new ChainBoard(),
                new StageRunner(ports.threads(), crystalApplier, crystalCommands, staff, crystalPlan),
                new BufferTriggerRunner(ports.threads(), crystalApplier, staff, crystalPlan),
                ports.clock());

        // The miss lag exists only inside the damage suppression, which uses it for damage events.
        MissLag miss = new MissLag(readout::lagLevels, lagRuntimes, table, ports.random());
        this.damage = new DamageSuppression(readout, miss, DamageCauses.standard(),
                new FinalDamageScaler());
        // Unlike the other lags, delay also checks the standing's lag exemption directly.
        this.delay = new DelayLag<>(readout::lagLevels, standing::lagExempt, lagRuntimes, table, ports.random());
        // The three motion lags take the ports' randomness, except ground, which uses a pulse rule
        // instead.
        this.ticker = new LagTicker(readout::lagLevels, lagRuntimes, combat, List.of(
                new SetbackLag(table, ports.random(), ports.terrain()),
                new GroundLag(table, new GroundPulseRule()),
                new RotateLag(table, ports.random(), new TurnRoll(ports.random()))));
    }

    /**
     * Each getter returns the instance built in the constructor, so repeated calls give the same
     * object.
     */
    public SuppressionEngine engine() {
        return engine;
    }

    public DomainLadder crystal() {
        return crystal;
    }

    public EffectReadout readout() {
        return readout;
    }

    public DamageSuppression damage() {
        return damage;
    }

    public DelayLag<P> delay() {
        return delay;
    }

    public LagTicker ticker() {
        return ticker;
    }

    public LagRuntimes<P> lagRuntimes() {
        return lagRuntimes;
    }

    /**
     * The ticker and the exits hold this same combat ledger.
     */
    public CombatLedger combat() {
        return combat;
    }
}

package italy.mlsac.net.suppression;

import italy.mlsac.net.suppression.chance.EngineRandom;
import italy.mlsac.net.suppression.lag.motion.SetbackTerrain;
import italy.mlsac.net.suppression.server.CommandDispatch;
import italy.mlsac.net.suppression.server.EffectWatcher;
import italy.mlsac.net.suppression.server.ExemptionProbe;
import italy.mlsac.net.suppression.server.LagExemptSuspects;
import italy.mlsac.net.suppression.server.ServerThreads;
import italy.mlsac.net.suppression.server.SuppressionLedger;
import italy.mlsac.net.suppression.server.SuppressionNotices;
import italy.mlsac.net.suppression.server.SuppressionTexts;
import italy.mlsac.net.suppression.server.SuspectBodies;
import italy.mlsac.net.suppression.server.SuspectStatus;
import italy.mlsac.net.suppression.time.MonotonicClock;
import italy.mlsac.net.suppression.time.WallClock;

/**
 * Every capability the suppression engine needs from its host, gathered into one value.
 *
 * @param clock               the clock the engine schedules against
 * @param wallClock           the wall clock the per-punishment cooldown stamps
 * @param random              the randomness the lag stages and tricks use
 * @param threads             where commands are run
 * @param status              the suspects' status on the server
 * @param exemption           whether the host exempts a suspect
 * @param commands            the punishment commands of the gameplay engine's ladder
 * @param notices             staff-facing notices and broadcasts
 * @param texts               the staff and trick texts
 * @param bodies              the suspects' in-game bodies
 * @param watcher             told when a suspect's effects change
 * @param terrain             the ground a setback probes
 * @param lagExempt           whether the engine's own lag stages hold off a suspect
 * @param ledger              records what a running command changed
 * @param crystalCommands     the punishment commands a crystal chain runs
 */
public record SuppressionPorts(
        MonotonicClock clock,
        WallClock wallClock,
        EngineRandom random,
        ServerThreads threads,
        SuspectStatus status,
        ExemptionProbe exemption,
        CommandDispatch commands,
        SuppressionNotices notices,
        SuppressionTexts texts,
        SuspectBodies bodies,
        EffectWatcher watcher,
        SetbackTerrain terrain,
        LagExemptSuspects lagExempt,
        SuppressionLedger ledger,
        CommandDispatch crystalCommands
) {

    /**
     * A host with no crystal punishments gets {@link CommandDispatch#NONE} for them.
     *
     * @param ledger              records what a running command changed
     */
    public SuppressionPorts(
            MonotonicClock clock,
            WallClock wallClock,
            EngineRandom random,
            ServerThreads threads,
            SuspectStatus status,
            ExemptionProbe exemption,
            CommandDispatch commands,
            SuppressionNotices notices,
            SuppressionTexts texts,
            SuspectBodies bodies,
            EffectWatcher watcher,
            SetbackTerrain terrain,
            LagExemptSuspects lagExempt,
            SuppressionLedger ledger
    ) {
        // With CommandDispatch.NONE, crystal chains and triggers still run their in-game stages
        // but dispatch no commands.
        this(clock, wallClock, random, threads, status, exemption, commands, notices, texts, bodies,
                watcher, terrain, lagExempt, ledger, CommandDispatch.NONE);
    }

    /**
     * A host with no ledger gets {@link SuppressionLedger#NONE}.
     *
     * @param lagExempt           whether the engine's own lag stages hold off a suspect
     */
    public SuppressionPorts(
            MonotonicClock clock,
            WallClock wallClock,
            EngineRandom random,
            ServerThreads threads,
            SuspectStatus status,
            ExemptionProbe exemption,
            CommandDispatch commands,
            SuppressionNotices notices,
            SuppressionTexts texts,
            SuspectBodies bodies,
            EffectWatcher watcher,
            SetbackTerrain terrain,
            LagExemptSuspects lagExempt
    ) {
        // Delegates to the fourteen-argument form, so the crystal commands also default to
        // CommandDispatch.NONE.
        this(clock, wallClock, random, threads, status, exemption, commands, notices, texts, bodies, watcher, terrain, lagExempt, SuppressionLedger.NONE);
    }

    /**
     * A host with no lag exemptions and no ledger gets the no-op seams for both.
     */
    public SuppressionPorts(
            MonotonicClock clock,
            WallClock wallClock,
            EngineRandom random,
            ServerThreads threads,
            SuspectStatus status,
            ExemptionProbe exemption,
            CommandDispatch commands,
            SuppressionNotices notices,
            SuppressionTexts texts,
            SuspectBodies bodies,
            EffectWatcher watcher,
            SetbackTerrain terrain
    ) {
        // Delegates to the fourteen-argument form directly, so this host also gets
        // CommandDispatch.NONE for crystal commands.
        this(clock, wallClock, random, threads, status, exemption, commands, notices, texts, bodies, watcher, terrain, LagExemptSuspects.NONE, SuppressionLedger.NONE);
    }
}

package italy.mlsac.net.suppression;

import italy.mlsac.net.module.CoreServices;
import italy.mlsac.net.module.FeaturePorts;
import italy.mlsac.net.module.SuppressionModule;
import italy.mlsac.net.packet.HeldPacket;
import italy.mlsac.net.player.LagExemptions;
import italy.mlsac.net.suppression.live.BackendSuppressionLedger;
import italy.mlsac.net.suppression.live.DetectionBuffers;
import italy.mlsac.net.suppression.live.EngineClocks;
import italy.mlsac.net.suppression.live.EngineEventFeed;
import italy.mlsac.net.suppression.live.FeatureCommandDispatch;
import italy.mlsac.net.suppression.live.FeatureOwnedLegacy;
import italy.mlsac.net.suppression.live.LaneThreads;
import italy.mlsac.net.suppression.live.MessageTexts;
import italy.mlsac.net.suppression.live.PlanTranslation;
import italy.mlsac.net.suppression.live.StaffNoticeRelay;
import italy.mlsac.net.suppression.live.StandingExemption;
import italy.mlsac.net.suppression.live.SuppressionMessages;
import italy.mlsac.net.suppression.live.SuppressionServer;
import italy.mlsac.net.suppression.plan.SuppressionPlan;
import italy.mlsac.net.suppression.route.ResponseSwitch;
import italy.mlsac.net.suppression.server.bukkit.BukkitSuppressionServer;
import italy.mlsac.net.suppression.server.bukkit.SuppressionHostParts;
import italy.mlsac.net.text.MessageDefaults;

import java.util.Objects;

/**
 * Assembles suppression as a {@link SuppressionModule}: builds the engine and its feature feed at
 * construction, wires whatever {@link SuppressionServer} the host hands it, and starts the pair
 * when the module starts.
 *
 * <p>The first constructor builds a {@code BukkitSuppressionServer}; the second takes any
 * {@link SuppressionServer} the host supplies.
 */
public final class SuppressionAssembly implements SuppressionModule {

    private final SuppressionKit<HeldPacket> kit;
    private final SuppressionServer server;
    private final EngineEventFeed events;

    /**
     * The Bukkit wiring.
     *
     * @param core       every cross-feature capability the host carries
     * @param features   the strategy ports the feed reads verdicts through
     * @param exemptions the signal that tells the lag stages a body is not lagging
     */
    public SuppressionAssembly(
            CoreServices core,
            FeaturePorts features,
            LagExemptions exemptions
    ) {
        // The Bukkit server gets its own EngineClocks, built from the same host clock and random
        // as the one the engine uses.
        this(core, features, exemptions, new BukkitSuppressionServer(
                new SuppressionHostParts(
                        core.players(),
                        core.regions(),
                        core.scheduler(),
                        core.packets(),
                        new EngineClocks(core.clock(), core.random()),
                        core.bus(),
                        core.log(),
                        core.platform(),
                        core.host()
                )));
    }

    /**
     * The host-agnostic wiring: everything suppression needs except the server that drives a body,
     * which the host builds itself and hands in here.
     *
     * @param core       every cross-feature capability the host carries
     * @param features   the strategy ports the feed reads verdicts through
     * @param exemptions the signal that tells the lag stages a body is not lagging
     * @param server     the host-bound surface suppression drives
     */
    public SuppressionAssembly(
            CoreServices core,
            FeaturePorts features,
            LagExemptions exemptions,
            SuppressionServer server
    ) {
        Objects.requireNonNull(core, "core");
        Objects.requireNonNull(features, "features");
        Objects.requireNonNull(exemptions, "exemptions");
        this.server = Objects.requireNonNull(server, "server");
        // This one EngineClocks fills three ports: the monotonic clock, the wall clock and the
        // randomness.
        EngineClocks clocks = new EngineClocks(core.clock(), core.random());
        LaneThreads lane = new LaneThreads(core.scheduler(), core.players());
        // Order matters: the first FeatureCommandDispatch (penalties) fills the gameplay commands
        // port, and the last (crystal penalties) fills crystalCommands.
        SuppressionPorts ports = new SuppressionPorts(
                clocks,
                clocks,
                clocks,
                lane,
                server.status(),
                new StandingExemption(core.standings()),
                new FeatureCommandDispatch(features.penalties()),
                new StaffNoticeRelay(features.staff(), core.notices(), core.messages(), core.log()),
                new MessageTexts(core.config(), core.messages()),
                server.bodies(),
                server.watcher(),
                server.terrain(),
                exemptions::exempt,
                new BackendSuppressionLedger(core.backend()),
                new FeatureCommandDispatch(features.crystalPenalties())
        );
        // Packets the engine still holds when it lets go are discarded through the host's packet
        // sender rather than forgotten.
        this.kit = new SuppressionKit<>(ports, SuppressionPlan.idle(), core.packets().sender()::discard);
        // One feature-owned placeholder serves both legacy sides of the response switch.
        FeatureOwnedLegacy legacy = new FeatureOwnedLegacy();
        ResponseSwitch responses = new ResponseSwitch(this.kit.engine(), legacy, legacy);
        // The feed takes two DetectionBuffers. Gameplay detections go with the engine and crystal
        // detections go with the kit's crystal ladder.
        this.events = new EngineEventFeed(
                core.bus(),
                core.scheduler(),
                core.config(),
                this.kit.engine(),
                responses,
                new PlanTranslation(),
                new DetectionBuffers(features.detections()),
                this.kit.crystal(),
                new DetectionBuffers(features.crystalDetections())
        );
    }

    @Override
    public String name() {
        return "suppression";
    }

    @Override
    public void start() {
        // The feed starts before the server is handed the kit. stop runs the same steps in
        // reverse, so the server stops before the feed.
        events.start();
        server.start(kit);
    }

    @Override
    public void stop() {
        server.stop();
        events.stop();
    }

    /**
     * Suppression's own message defaults.
     */
    @Override
    public MessageDefaults messageDefaults() {
        return SuppressionMessages.defaults();
    }
}

/*
 * Builds the live data pipeline from core services and a server-side adapter, wires the packet,
 * lifecycle and integrity feeds into it, and exposes the resulting ports as a module. The
 * constructor assembles everything eagerly. Server state lookups are wrapped in a counting layer.
 * Player facts, time, storage, switches and window dispatch are bundled into the engine's port
 * set, and the engine is wrapped in a PlayerOrderedInput. Feeds may receive a metered wrapper of
 * that input instead of the input itself. start and stop then switch the feeds and server hooks on
 * and off around enabling or disabling the pipeline.
 */
package italy.mlsac.net.pipeline;

import italy.mlsac.net.detection.AimProfiles;
import italy.mlsac.net.module.CoreServices;
import italy.mlsac.net.module.PipelineModule;
import italy.mlsac.net.module.PipelinePorts;
import italy.mlsac.net.pipeline.engine.DataPipeline;
import italy.mlsac.net.pipeline.engine.InputTapSource;
import italy.mlsac.net.pipeline.engine.JointTapSource;
import italy.mlsac.net.pipeline.engine.PipelineInput;
import italy.mlsac.net.pipeline.environment.CountedStates;
import italy.mlsac.net.pipeline.integrity.PacketIntegrityGuard;
import italy.mlsac.net.pipeline.live.AnimatingPlayers;
import italy.mlsac.net.pipeline.live.ConfiguredRestoreLimits;
import italy.mlsac.net.pipeline.live.ConfiguredSwitches;
import italy.mlsac.net.pipeline.live.CoreTimeSources;
import italy.mlsac.net.pipeline.live.DiskFiles;
import italy.mlsac.net.pipeline.live.LifeFeed;
import italy.mlsac.net.pipeline.live.PacketFeed;
import italy.mlsac.net.pipeline.live.PipelineBodies;
import italy.mlsac.net.pipeline.live.PlayerFacts;
import italy.mlsac.net.pipeline.live.PlayerOrderedInput;
import italy.mlsac.net.pipeline.live.RestoreLogbook;
import italy.mlsac.net.pipeline.live.SenderPings;
import italy.mlsac.net.pipeline.live.ServedModelWatch;
import italy.mlsac.net.pipeline.live.ServerHooks;
import italy.mlsac.net.pipeline.live.ServerSide;
import italy.mlsac.net.pipeline.live.WindowDispatch;
import italy.mlsac.net.pipeline.restore.RestoreDesk;
import italy.mlsac.net.pipeline.server.BukkitServerSide;
import italy.mlsac.net.pipeline.workload.MeteredInput;
import italy.mlsac.net.workload.WorkloadCounters;

import java.util.Objects;

public final class PipelineAssembly implements PipelineModule {

  private final PlayerOrderedInput pipeline;
  private final PacketFeed packetFeed;
  private final PacketIntegrityGuard integrityGuard;
  private final LifeFeed lifeFeed;
  private final ServerHooks serverHooks;
  private final PipelinePorts ports;

  /**
   * Attaches no input taps and uses a Bukkit-backed server side built from the same core.
   */
  public PipelineAssembly(CoreServices core) {
    this(core, InputTapSource.NONE);
  }

  public PipelineAssembly(CoreServices core, InputTapSource taps) {
    this(core, new BukkitServerSide(core).ports(), taps);
  }

  /**
   * Lets a caller supply its own server side; no taps are attached.
   */
  public PipelineAssembly(CoreServices core, ServerSide realServer) {
    this(core, realServer, InputTapSource.NONE);
  }

  public PipelineAssembly(CoreServices core, ServerSide realServer, InputTapSource taps) {
    Objects.requireNonNull(core, "core");
    // Only the states lookup is replaced, by a counting wrapper; rays, facts, hooks and pace pass
    // through unchanged, and all later code reads states through this rebuilt side.
    var states = new CountedStates(realServer.states());
    var server = new ServerSide(states, realServer.rays(), realServer.facts(),
        realServer.hooks(), realServer.pace());
    var animations = new AnimatingPlayers();
    var facts = new PlayerFacts(core.standings(), core.regions(), animations,
        core.packets().clients(), core.players(), server.facts());
    var time = new CoreTimeSources(core.clock(), core.random());
    var storage = new DiskFiles(core.storageRoot());
    var switches = new ConfiguredSwitches(core.config(), core.backend(),
        core.modelSelection());
    // Window dispatch resolves player names through the facts built above, and both the dispatch
    // and its legacy view go into the engine ports.
    var windows = new WindowDispatch(core.backend(), core.bus(), facts::name,
        core.log(), core.workload(), System::nanoTime,
        new ServedModelWatch(core.modelSelection(),
            core.modelSelection()));
    var restore = new RestoreDesk(new ConfiguredRestoreLimits(core.config()),
        new RestoreLogbook(core.log()));
    // Engine-level PipelinePorts, a different type from the module-level PipelinePorts returned by
    // ports(). Several arguments repeat one object because it fills more than one port. The packet
    // sender is reached through a supplier rather than read once here.
    var engine = new DataPipeline(new italy.mlsac.net.pipeline.engine.PipelinePorts(
        server.states(), facts, facts, server.rays(), time, time, time,
        storage, storage, switches, switches, windows, windows.legacy(),
        new SenderPings(() -> core.packets().sender())),
        new JointTapSource(Objects.requireNonNull(taps, "taps"), restore));
    this.pipeline = new PlayerOrderedInput(engine);
    // When WorkloadCounters.METERING is set, the packet and life feeds push through a MeteredInput
    // that is given the workload counters, a nanosecond clock and the last roster size from the
    // counting states. Otherwise they feed the ordered input directly.
    PipelineInput metered = WorkloadCounters.METERING
        ? new MeteredInput(pipeline, core.workload(), System::nanoTime,
        states::lastRosterSize)
        : pipeline;
    this.packetFeed = new PacketFeed(core.packets(), metered, core.bus());
    // The bad-packet settings are read through a supplier on demand rather than captured once at
    // construction.
    this.integrityGuard = new PacketIntegrityGuard(core.packets(), core.bus(),
        () -> core.config().get().core().badPackets(), facts, server.pace(),
        System::nanoTime);
    this.lifeFeed = new LifeFeed(core.bus(),
        metered, animations);
    this.serverHooks = server.hooks();
    // Exported ports carry the restore desk, no aim profiles, the legacy-combat check and a body
    // lookup, the last two backed by the same ordered pipeline.
    this.ports = new PipelinePorts(restore, AimProfiles.NONE,
        pipeline::inLegacyCombat, new PipelineBodies(pipeline));
  }

  @Override
  public String name() {
    return "pipeline";
  }

  @Override
  public void start() {
    // Server hooks and the other feeds start before the packet feed, and the pipeline is enabled
    // last.
    serverHooks.start();
    lifeFeed.start();
    integrityGuard.start();
    packetFeed.start();
    pipeline.enabled();
  }

  @Override
  public void stop() {
    // Feeds stop in the reverse of their start order, packet input first, and the pipeline is
    // disabled only after all of them are stopped.
    packetFeed.stop();
    integrityGuard.stop();
    lifeFeed.stop();
    serverHooks.stop();
    pipeline.disabled();
  }

  @Override
  public PipelinePorts ports() {
    return ports;
  }
}

package italy.mlsac.net.bootstrap;

import italy.mlsac.net.backend.status.StatusSubcommand;
import italy.mlsac.net.command.CommandRouter;
import italy.mlsac.net.command.bukkit.BukkitCommandBridge;
import italy.mlsac.net.config.EffectiveConfig;
import italy.mlsac.net.config.local.LocalConfigException;
import italy.mlsac.net.crystal.CrystalAssembly;
import italy.mlsac.net.features.FeaturesAssembly;
import italy.mlsac.net.module.CoreServices;
import italy.mlsac.net.module.HostHandles;
import italy.mlsac.net.module.PluginModule;
import italy.mlsac.net.packet.packetevents.PacketEventsLayer;
import italy.mlsac.net.packet.packetevents.PacketEventsRuntime;
import italy.mlsac.net.packet.packetevents.PacketLibraryException;
import italy.mlsac.net.pipeline.PipelineAssembly;
import italy.mlsac.net.platform.PlatformProfile;
import italy.mlsac.net.platform.ServerVersionRules;
import italy.mlsac.net.player.BedrockDetector;
import italy.mlsac.net.player.PlayerView;
import italy.mlsac.net.suppression.SuppressionAssembly;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * The plugin's runtime assembly: everything between {@code onEnable} and a
 * serving server, and the inverse on disable.
 *
 * <p>Phase order matters: packets before configuration, configuration
 * before services, services before the modules and the command.
 */
final class PluginRuntime {

  /** Matches the {@code commands} entry in {@code plugin.yml}. */
  private static final String COMMAND = "mlsac";

  private final JavaPlugin plugin;
  private final PlatformProfile platform;

  // Wired in enable(), read by disable().
  private CoreWiring core;
  private PacketEventsRuntime packetRuntime;
  private PacketEventsLayer packets;
  private ModuleSet modules;
  private DebugPulse debugPulse;
  /**
   * Runs each teardown step separately, so one failure does not skip the rest.
   */
  private final ShutdownSteps shutdown = new ShutdownSteps();

  PluginRuntime(JavaPlugin plugin, PlatformProfile platform) {
    this.plugin = plugin;
    this.platform = platform;
  }

  /**
   * Builds and starts every service in order. Throws {@link StartupFailure}
   * for the conditions the plugin entrypoint turns into a clean refusal
   * rather than a crash.
   */
  void enable() throws StartupFailure {
    final long started = System.nanoTime();

    // 1. Wiring and packets before anything that speaks.
    this.core = CoreWiring.create(this.plugin, this.platform);
    // Warnings wait for core because the log lives there.
    this.platform.serverVersion().warnings().forEach(
        line -> core.log.warn(italy.mlsac.net.console.LogTopic.PLATFORM, line));
    // Must precede services(), which reads the packet layer's server version.
    startPacketLibrary();

    // 2. Configuration before anything that reads it.
    final EffectiveConfig config = loadConfiguration();
    // Starts only once the configuration has loaded.
    this.core.modelSelection.start();

    // 3. Services, then the edition and the modules built on them.
    final CoreServices services = services();
    final Edition edition = new PluginEdition(services);
    final PipelineAssembly pipeline =
        new PipelineAssembly(services, edition.inputTaps());
    final FeaturesAssembly features = new FeaturesAssembly(services, pipeline.ports());
    final SuppressionAssembly suppression = new SuppressionAssembly(
        services, features.ports(), edition.lagExemptions());
    // List order is start order. Stop runs in reverse, so crystal, which uses the pipeline's
    // bodies, stops before the pipeline.
    final List<PluginModule> all = new ArrayList<>(List.of(
        pipeline,
        features,
        suppression,
        new CrystalAssembly(services, pipeline.ports().bodies())));
    all.addAll(edition.extraModules());
    this.modules = new ModuleSet(all, this.core.log);
    // The modules' message defaults join the catalog before the modules start.
    this.modules.registerMessages(this.core.messages);
    this.modules.startAll();
    // Started after the modules. disable() stops it before halting them.
    if (edition.exposesModelApi()) {
      this.core.modelApi.start();
    }

    // 4. The backend, only while detection is enabled.
    if (config.detection().enabled()) {
      this.core.backend.start(config.core());
    }
    // Players already connected when MLSAC starts join the online gate now.
    this.core.online.seed(this.core.players.online().stream()
        .map(PlayerView::id).toList());
    this.core.ticks.start();
    this.core.standingRefresher.start();
    this.core.clients.start();
    this.core.playerEvents.start();
    // A player leaving is forgotten by the region tracking.
    this.core.bus.subscribe(italy.mlsac.net.player.PlayerLeft.class,
        left -> this.core.regions.forget(left.player()));
    // Built before registerCommand because the debug subcommand holds it. It is started last so
    // its first report follows the banner.
    this.debugPulse = new DebugPulse(this.core, this.platform, this.packets);
    // Needs the modules, whose subcommands it registers.
    registerCommand(services, edition);
    this.core.joinNotices.start(this.core.bus);
    // The banner time excludes the update checker, the preset poller and the debug pulse started
    // after it.
    final long millis = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - started);
    // The startup banner.
    new StartupSummary().lines(
        this.core.version, millis, this.platform, config,
        this.core.address.primary(), integrations(), edition)
        .forEach(line -> this.core.log.info(
            italy.mlsac.net.console.LogTopic.GENERAL, line));
    this.core.updates.start();
    this.core.presets.start(config.core(), config.detection().enabled());
    // Announces itself when core.debug is already on at boot, then counts.
    this.debugPulse.start();
  }

  /**
   * Stops what {@link #enable()} started, each step run separately so one
   * failure cannot strand the rest open, and null-safe where a part may
   * never have been built.
   */
  void disable() {
    // Null both before enable and after a completed disable, so a repeated call does nothing.
    if (this.core == null) {
      return; // never enabled
    }
    final CoreWiring wiring = this.core;
    // The pulse goes first so its background beat stops before the parts it reports on are torn
    // down.
    this.shutdown.run(wiring.log, "debug pulse", () -> {
      if (this.debugPulse != null) {
        this.debugPulse.stop();
      }
    });
    this.shutdown.run(wiring.log, "tick source", wiring.ticks::stop);
    this.shutdown.run(wiring.log, "standing refresh", wiring.standingRefresher::stop);
    this.shutdown.run(wiring.log, "client census", wiring.clients::stop);
    this.shutdown.run(wiring.log, "model selection API", wiring.modelApi::stop);
    this.shutdown.run(wiring.log, "modules", () -> {
      if (this.modules != null) {
        this.modules.haltEvery();
      }
    });
    this.shutdown.run(wiring.log, "model selections", wiring.modelSelection::stop);
    this.shutdown.run(wiring.log, "preset poller", wiring.presets::stop);
    this.shutdown.run(wiring.log, "update checker", wiring.updates::stop);
    this.shutdown.run(wiring.log, "join notices", wiring.joinNotices::stop);
    // The backend closes after the modules and pollers that may still use it.
    this.shutdown.run(wiring.log, "backend", () -> stopBackend(wiring));
    this.shutdown.run(wiring.log, "player events", wiring.playerEvents::stop);
    // Listeners close before the library under them stops.
    this.shutdown.run(wiring.log, "packet listeners", () -> {
      if (this.packets != null) {
        this.packets.close();
      }
    });
    this.shutdown.run(wiring.log, "packet library", () -> {
      if (this.packetRuntime != null) {
        this.packetRuntime.stop();
      }
    });
    this.shutdown.run(wiring.log, "io pool", wiring.ioPool::close);
    // Last, so any task still submitted during the steps above is revoked.
    this.shutdown.run(wiring.log, "scheduler", wiring.scheduler::revokeEvery);

    wiring.redactor.clear();
    this.core = null;
  }

  /**
   * Starts the packet library and the packet layer over it, and attaches
   * the client brand detection to the client census.
   */
  private void startPacketLibrary() throws StartupFailure {
    try {
      // If the layer fails after the library started, packetRuntime is already set and disable()
      // stops it.
      this.packetRuntime = PacketEventsRuntime.start(this.plugin);
      this.packets = new PacketEventsLayer(
          this.packetRuntime, this.platform.serverVersion().version(), this.core.log);
      this.core.clients.attach(
          this.packets.clients(), italy.mlsac.net.telemetry.bukkit.BukkitClientBrands.detect());
    } catch (final PacketLibraryException failure) {
      throw new StartupFailure(
          "Packet library could not start: " + failure.getMessage(), failure);
    }
  }

  /** Loads {@code config.yml}. */
  private EffectiveConfig loadConfiguration() throws StartupFailure {
    try {
      final ConfigurationLoad load = new ConfigurationLoad(this.core);
      return load.readLocal(italy.mlsac.net.config.ConfigChangeCause.STARTUP);
    } catch (final LocalConfigException failure) {
      throw new StartupFailure(
          "Cannot load config.yml: " + failure.getMessage(), failure);
    }
  }

  /** Assembles the services every assembly shares. */
  private CoreServices services() {
    // Called once per enable, so every assembly shares one ReloadProcedure and one set of
    // ServerVersionRules.
    return new CoreServices(
        this.core.version,
        this.platform,
        new ServerVersionRules(this.packets.serverVersion()),
        this.core.scheduler,
        this.core.clock,
        this.core.random,
        this.core.log,
        this.core.bus,
        this.core.config,
        this.core.messages,
        this.core.backend,
        this.packets,
        this.core.players,
        this.core.notices,
        this.core.standings,
        this.core.regions,
        this.core.online,
        this.core.storageRoot,
        this.core.resources,
        this.core.yaml,
        new ReloadProcedure(this.core),
        HostHandles.of(this.plugin),
        this.core.workload,
        this.core.modelSelection);
  }

  /** Registers {@code /mlsac} with its router, or logs that it is absent. */
  private void registerCommand(
      final CoreServices services,
      final Edition edition) {
    final CommandRouter router =
        new CommandRouter(this.core.messages, this.core.log);
    router.register(new StatusSubcommand(
        this.core.backend, this.core.config, this.core.messages, this.core.scheduler));
    router.register(new DebugSubcommand(
        this.debugPulse, this.core.players, this.core.messages));
    // Only module subcommands pass the edition filter. Status and debug are always registered.
    router.registerAll(this.modules.subcommands().stream()
        .filter(verb -> edition.offers(verb.name())).toList());

    final PluginCommand command = this.plugin.getCommand(COMMAND);
    // Enable continues without the command. Only the error log shows it is missing.
    if (command == null) {
      this.core.log.error(italy.mlsac.net.console.LogTopic.COMMANDS,
          "Command /" + COMMAND + " is missing from plugin.yml");
      return;
    }
    final BukkitCommandBridge bridge = new BukkitCommandBridge(router);
    command.setExecutor(bridge);
    command.setTabCompleter(bridge);
  }

  /** Gathers the facts the startup banner reports. */
  private StartupSummary.Integrations integrations() {
    return new StartupSummary.Integrations(
        this.core.regionLookup.available(),
        this.core.bedrock != BedrockDetector.NONE
            && this.core.bedrock != BedrockDetector.FLOODGATE_UUID);
  }

  /** Stops the backend connection, blocking briefly, never forever. */
  private static void stopBackend(final CoreWiring wiring) {
    wiring.log.info(italy.mlsac.net.console.LogTopic.GENERAL,
        "Closing the backend connection");
    try {
      // Waits at most 5 s. A timeout, an interruption or a failed close is logged, and shutdown
      // continues.
      wiring.backend.stop().get(5, TimeUnit.SECONDS);
    } catch (final Exception failure) {
      wiring.log.warn(italy.mlsac.net.console.LogTopic.BACKEND,
          "Backend connection did not close cleanly: " + failure);
    }
  }

}

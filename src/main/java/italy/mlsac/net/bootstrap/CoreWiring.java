/*
 * Builds and holds the plugin's shared services at startup. create loads the bundled message
 * catalog first and turns a YAML error into a StartupFailure; the constructor then builds each
 * service in dependency order and stores it in a package-visible final field for the other
 * bootstrap classes. Many services get lambdas that call config.get() when they run, so they see
 * whatever configuration is current then rather than the defaults in place during construction.
 * Platform checks choose between Folia and Bukkit schedulers and pick the tick source.
 */
package italy.mlsac.net.bootstrap;

import italy.mlsac.net.backend.BackendAddress;
import italy.mlsac.net.backend.BackendService;
import italy.mlsac.net.backend.LoopbackOverride;
import italy.mlsac.net.backend.http.FreshClients;
import italy.mlsac.net.backend.http.JdkHttpTransport;
import italy.mlsac.net.backend.http.WorkerPool;
import italy.mlsac.net.backend.notice.InterServerFeed;
import italy.mlsac.net.backend.notice.ReplyObservers;
import italy.mlsac.net.backend.notice.SharedNameAlarm;
import italy.mlsac.net.backend.request.ServerAddress;
import italy.mlsac.net.backend.session.JdkSessionSource;
import italy.mlsac.net.bus.SynchronousEventBus;
import italy.mlsac.net.clock.Clock;
import italy.mlsac.net.clock.RandomSource;
import italy.mlsac.net.clock.SystemClock;
import italy.mlsac.net.clock.SystemRandomSource;
import italy.mlsac.net.config.ConfigAssembler;
import italy.mlsac.net.config.ConfigComposer;
import italy.mlsac.net.config.ConfigReference;
import italy.mlsac.net.config.ConfigTree;
import italy.mlsac.net.config.EffectiveConfig;
import italy.mlsac.net.config.PresetLayout;
import italy.mlsac.net.config.core.CoreSettingsReader;
import italy.mlsac.net.config.local.LocalConfigFile;
import italy.mlsac.net.console.ConsoleLog;
import italy.mlsac.net.console.DebugTally;
import italy.mlsac.net.console.SecretRedactor;
import italy.mlsac.net.console.jul.JulLogSink;
import italy.mlsac.net.detection.choice.ModelSelections;
import italy.mlsac.net.detection.choice.bukkit.BukkitModelApi;
import italy.mlsac.net.lifecycle.JoinNotices;
import italy.mlsac.net.lifecycle.PerPlayerTickSource;
import italy.mlsac.net.lifecycle.RepeatingTickSource;
import italy.mlsac.net.lifecycle.TickSource;
import italy.mlsac.net.lifecycle.bukkit.PaperTickEndSource;
import italy.mlsac.net.platform.PlatformProfile;
import italy.mlsac.net.player.BedrockDetector;
import italy.mlsac.net.player.NoticeBoard;
import italy.mlsac.net.player.OnlinePlayerCount;
import italy.mlsac.net.player.PlayerDirectory;
import italy.mlsac.net.player.StandingCache;
import italy.mlsac.net.player.StandingRefresher;
import italy.mlsac.net.player.bukkit.BukkitPlayerDirectory;
import italy.mlsac.net.player.bukkit.BukkitPlayerEventBridge;
import italy.mlsac.net.player.bukkit.InstalledPermissionPlugin;
import italy.mlsac.net.player.bukkit.LuckPermsChanges;
import italy.mlsac.net.player.bukkit.ReflectiveBedrockDetector;
import italy.mlsac.net.preset.MissingPresetNotices;
import italy.mlsac.net.preset.PresetFetcher;
import italy.mlsac.net.preset.PresetPoller;
import italy.mlsac.net.region.RegionExemptions;
import italy.mlsac.net.region.RegionLookup;
import italy.mlsac.net.region.worldguard.WorldGuardRegionLookup;
import italy.mlsac.net.resource.ClasspathResources;
import italy.mlsac.net.resource.ResourceSource;
import italy.mlsac.net.schedule.TaskScheduler;
import italy.mlsac.net.schedule.bukkit.BukkitTaskScheduler;
import italy.mlsac.net.schedule.bukkit.BukkitTickTiming;
import italy.mlsac.net.schedule.folia.FoliaTaskScheduler;
import italy.mlsac.net.schedule.folia.FoliaTickTiming;
import italy.mlsac.net.storage.DataFolder;
import italy.mlsac.net.storage.DiskDataFolder;
import italy.mlsac.net.telemetry.ClientCensus;
import italy.mlsac.net.telemetry.ServerEnvironment;
import italy.mlsac.net.telemetry.bukkit.BukkitServerFacts;
import italy.mlsac.net.text.HexColorNormalizer;
import italy.mlsac.net.text.LegacyColorizer;
import italy.mlsac.net.text.MessageBook;
import italy.mlsac.net.text.MessageCatalog;
import italy.mlsac.net.update.ReleaseWatcher;
import italy.mlsac.net.workload.WorkloadCounters;
import italy.mlsac.net.yaml.SnakeYamlParser;
import italy.mlsac.net.yaml.YamlFormatException;
import italy.mlsac.net.yaml.YamlParser;

import java.time.Duration;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

final class CoreWiring {
    final JavaPlugin plugin;
    final PlatformProfile platform;
    final String version;
    final BackendAddress address;

    final Clock clock = new SystemClock();
    final RandomSource random = new SystemRandomSource();
    /**
     * Created with the field initialisers so it exists before the log, which masks through it, and
     * before ConfigurationLoad registers the access key in it.
     */
    final SecretRedactor redactor = new SecretRedactor();
    /**
     * Holds the current effective configuration; the lambdas given to services read it on each
     * call.
     */
    final ConfigReference config;
    final ConsoleLog log;
    final SynchronousEventBus bus;
    final TaskScheduler scheduler;
    final ResourceSource resources;
    final YamlParser yaml = new SnakeYamlParser();
    final DataFolder storageRoot;
    final LocalConfigFile localFile;
    final CoreSettingsReader coreReader = new CoreSettingsReader();
    final ConfigAssembler assembler = new ConfigAssembler();
    final ConfigComposer composer;
    final LegacyColorizer colorizer = new LegacyColorizer(new HexColorNormalizer());
    final MessageBook messages;
    final PlayerDirectory players = new BukkitPlayerDirectory();
    final NoticeBoard notices;
    final OnlinePlayerCount online = new OnlinePlayerCount();
    final BedrockDetector bedrock;
    final StandingCache standings;
    final RegionLookup regionLookup;
    final RegionExemptions regions;
    /**
     * Shared by the HTTP transports used for preset fetching and release checks.
     */
    final WorkerPool ioPool = new WorkerPool("io", 2);
    final WorkloadCounters workload = new WorkloadCounters();
    final ServerEnvironment environment;
    final ClientCensus clients;
    final BackendService backend;
    final MissingPresetNotices missingPreset;
    final PresetPoller presets;
    final ReleaseWatcher updates;
    final JoinNotices joinNotices;
    final BukkitPlayerEventBridge playerEvents;
    final StandingRefresher standingRefresher;
    final TickSource ticks;
    final ModelSelections modelSelection;
    final BukkitModelApi modelApi;

    /**
     * Private so construction goes through create, which supplies the already-loaded catalog.
     */
    private CoreWiring(JavaPlugin plugin, PlatformProfile platform, MessageCatalog catalog) {
        this.plugin = plugin;
        this.platform = platform;
        this.version = buildVersion(plugin);
        // Starts from defaults derived from an empty tree, so services built below can read
        // settings before the local file is loaded.
        this.config = new ConfigReference(EffectiveConfig.pluginDefaults(coreReader.read(ConfigTree.empty())
                .settings()));
        // The debug gate is evaluated on each call, so toggling debug in a later configuration
        // takes effect without rebuilding the log.
        this.log = new ConsoleLog(new JulLogSink(plugin.getLogger()), redactor,
                () -> DebugTally.on(config.get().core().debug()), clock);
        // Resolved only after the log exists, because resolve reports through it.
        this.address = LoopbackOverride.fromSystemProperty().resolve(log);
        this.bus = new SynchronousEventBus(log);
        // Folia gets its own scheduler and tick timing; every other platform uses the Bukkit pair.
        this.scheduler = platform.folia() ? new FoliaTaskScheduler(plugin, new FoliaTickTiming())
                : new BukkitTaskScheduler(plugin, new BukkitTickTiming());
        // The same class loader create used for the catalog, so messages and other bundled
        // resources come from one place.
        this.resources = new ClasspathResources(plugin.getClass().getClassLoader());
        this.storageRoot = new DiskDataFolder(plugin.getDataFolder().toPath());
        this.localFile = new LocalConfigFile(storageRoot, resources, yaml, log);
        this.composer = new ConfigComposer(assembler, config, bus, log);
        this.messages = new MessageBook(catalog, config, colorizer);
        this.notices = new NoticeBoard(players, scheduler);
        // Detected once here; the standing cache depends on the result.
        this.bedrock = ReflectiveBedrockDetector.detect(plugin.getClass().getClassLoader());
        this.standings = new StandingCache(bedrock, new InstalledPermissionPlugin());
        this.regionLookup = WorldGuardRegionLookup.detect();
        // WorldGuard is looked up once, but the region settings are read on every check through
        // the supplier.
        this.regions = new RegionExemptions(() -> config.get().detection().regions(), regionLookup, log);
        // replies is only handed to the session source below. Shared-name alarms read the server
        // identity lazily and report through the log and the notice board, while the inter-server
        // feed posts onto the bus.
        ReplyObservers replies = new ReplyObservers(SharedNameAlarm.toConsoleAndStaff(() -> config.get().core()
                .identity(), log, notices, colorizer, clock), new InterServerFeed(bus));
        // Server facts and the client census are built before the backend because the session
        // source takes both.
        this.environment = BukkitServerFacts.read(platform);
        this.clients = new ClientCensus(scheduler, players);
        // The server address supplier calls Bukkit.getIp and getPort each time it runs, not once
        // here, and the online count is passed as a method reference for the same reason.
        this.backend = new BackendService(new JdkSessionSource(address, version,
                () -> new ServerAddress(Bukkit.getIp(), Bukkit.getPort()), scheduler, clock, random, log,
                online::count, replies, environment, clients), log);
        // One instance shared by the preset poller and the join notices.
        this.missingPreset = new MissingPresetNotices(messages, notices, log);
        // The backend is assigned above, so the endpoint supplier reads a built service. Preset
        // fetching uses fresh clients with a five-second duration on the shared io pool.
        this.presets = new PresetPoller(scheduler, new PresetFetcher(new JdkHttpTransport(
                new FreshClients(Duration.ofSeconds(5), ioPool.executor())), address,
                () -> backend.status().endpoint()), new PresetLayout(), assembler, composer, missingPreset, log,
                clock);
        // Release checks use an eight-second duration and the platform's update channel, and read
        // whether updates are enabled from the current modules settings on each check.
        this.updates = new ReleaseWatcher(scheduler,
                new JdkHttpTransport(new FreshClients(Duration.ofSeconds(8), ioPool.executor())),
                log, address, () -> backend.status().endpoint(), version, platform.updateChannel(),
                () -> config.get().modules().updates());
        // Combines missing-preset and update notices into what players see on join.
        this.joinNotices = new JoinNotices(notices, missingPreset, updates, colorizer);
        // Feeds player events onto the bus and keeps the online count and standings current.
        this.playerEvents = new BukkitPlayerEventBridge(plugin, bus, online, standings);
        // Refreshes standings on the scheduler, also reacting to permission changes when LuckPerms
        // is detected.
        this.standingRefresher = new StandingRefresher(scheduler, players, standings,
                LuckPermsChanges.detect(plugin, log));
        // Chosen after the scheduler, bus and player directory exist, because every source it can
        // build needs one or more of them.
        this.ticks = chooseTickSource();
        this.modelSelection = new ModelSelections(config, bus, log);
        // Built after the model selections it exposes.
        this.modelApi = new BukkitModelApi(plugin, bus, modelSelection, log);
    }

    /**
     * The catalog is loaded before the constructor, with its own resource source and parser
     * because no instance exists yet. A YamlFormatException becomes a StartupFailure that keeps
     * the parser's message and cause.
     */
    static CoreWiring create(JavaPlugin plugin, PlatformProfile platform) throws StartupFailure {
        try {
            MessageCatalog catalog = MessageCatalog.load(new ClasspathResources(plugin.getClass().getClassLoader()),
                    new SnakeYamlParser());
            return new CoreWiring(plugin, platform, catalog);
        } catch (YamlFormatException invalid) {
            throw new StartupFailure(
                    "Bundled message files are unreadable: " + invalid.getMessage(), invalid);
        }
    }

    private TickSource chooseTickSource() {
        // Folia ticks per player. Elsewhere the Paper tick-end event is used when available,
        // otherwise a repeating scheduled task drives ticks.
        if (platform.folia()) {
            return new PerPlayerTickSource(scheduler, bus, players);
        }
        return platform.tickEndEventAvailable()
                ? new PaperTickEndSource(plugin, bus)
                : new RepeatingTickSource(scheduler, bus);
    }

    private static String buildVersion(JavaPlugin plugin) {
        // Taken from the plugin's descriptor, which Bukkit reads from plugin.yml.
        return plugin.getDescription().getVersion();
    }
}

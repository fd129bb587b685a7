/*
 * Assembles the feature domain and runs its lifecycle. The constructor builds FeatureWiring first,
 * then the menus, nametags, action-bar tracking, the FeatureRhythm and the subcommand list, each
 * drawing on the wiring's shared roster, ledger, settings and crystal domain. start brings up the
 * rhythm, then the nametags, then the server adapter. stop shuts down in exactly the reverse
 * order. The menu canvas and the nametag ports share one SuspectRows instance, so both read the
 * same roster-backed rows.
 */
package italy.mlsac.net.features;

import italy.mlsac.net.alerting.ActionBarText;
import italy.mlsac.net.alerting.AlertsSubcommand;
import italy.mlsac.net.alerting.MonitorSubcommand;
import italy.mlsac.net.alerting.ProbTracking;
import italy.mlsac.net.banimation.AnimationSubcommand;
import italy.mlsac.net.command.Subcommand;
import italy.mlsac.net.crystaldomain.CrystalBar;
import italy.mlsac.net.crystaldomain.CrystalMenuView;
import italy.mlsac.net.crystaldomain.FlareSubcommand;
import italy.mlsac.net.dossier.DossierDesk;
import italy.mlsac.net.dossier.DossierTimes;
import italy.mlsac.net.features.live.ActionBarRelay;
import italy.mlsac.net.features.live.BackgroundReplies;
import italy.mlsac.net.features.live.BundledMenuTexts;
import italy.mlsac.net.features.live.FeatureHooks;
import italy.mlsac.net.features.live.FeatureServer;
import italy.mlsac.net.features.live.NametagStage;
import italy.mlsac.net.features.live.ReloadRequests;
import italy.mlsac.net.features.live.SuspectRows;
import italy.mlsac.net.features.server.BukkitFeatureServer;
import italy.mlsac.net.maintenance.ReinstallSubcommand;
import italy.mlsac.net.maintenance.ReloadSubcommand;
import italy.mlsac.net.menu.BlueprintSource;
import italy.mlsac.net.menu.FramePainter;
import italy.mlsac.net.menu.MenuDesk;
import italy.mlsac.net.menu.SuspectsSubcommand;
import italy.mlsac.net.modelchoice.ModelChoiceTexts;
import italy.mlsac.net.modelchoice.ModelSubcommand;
import italy.mlsac.net.module.CoreServices;
import italy.mlsac.net.module.FeaturePorts;
import italy.mlsac.net.module.FeaturesModule;
import italy.mlsac.net.module.PipelinePorts;
import italy.mlsac.net.profile.ProfileSubcommand;
import italy.mlsac.net.punishment.PunishSubcommand;
import italy.mlsac.net.restore.DataSubcommand;
import italy.mlsac.net.restore.RestorePace;
import italy.mlsac.net.text.HexColorNormalizer;
import italy.mlsac.net.text.LegacyColorizer;
import italy.mlsac.net.text.MessageDefaults;

import java.time.ZoneId;
import java.util.List;
import java.util.Objects;

/**
 * The feature domain's {@link FeaturesModule}. {@link FeatureWiring} builds the
 * components, this class adds the menus, nametags, tracking and subcommands, and
 * {@link FeatureRhythm} owns the subscriptions and timers.
 */
public final class FeaturesAssembly implements FeaturesModule {

    /**
     * Key passed to the core clock's wallMillis for the reinstall confirmation timer, read the
     * same way as the two keys below.
     */
    private static final String REINSTALL_CLOCK = "reinstall.confirm";
    private static final String RESTORE_CLOCK = "restore.pace";
    /**
     * One key serves both DossierDesk and DossierTimes, so the cache and the time formatting read
     * one clock source.
     */
    private static final String DOSSIER_CLOCK = "dossier.cache";

    private final FeatureWiring wiring;
    private final FeatureServer server;
    private final MenuDesk menus;
    private final NametagStage nametags;
    private final ProbTracking tracking;
    /**
     * Shared by the menu desk and the profile subcommand, so both work against the same dossier
     * cache.
     */
    private final DossierDesk dossiers;
    private final DossierTimes dossierTimes;
    /**
     * One BackgroundReplies on the core scheduler, shared by the profile and data subcommands.
     */
    private final BackgroundReplies replies;
    private final FeatureRhythm rhythm;
    private final List<Subcommand> subcommands;
    private final CrystalMenuView crystalView;

    /** Construct the domain on the real server adapter. */
    public FeaturesAssembly(CoreServices core, PipelinePorts pipeline) {
        // Builds the Bukkit adapter from the same core and passes it to the three-argument
        // constructor.
        this(core, pipeline, new BukkitFeatureServer(core));
    }

    /** Construct the domain on the given server adapter. */
    public FeaturesAssembly(CoreServices core, PipelinePorts pipeline, FeatureServer server) {
        // Null checks run before any component is built. The server is stored before the wiring
        // because FeatureWiring reads the server adapter while constructing.
        Objects.requireNonNull(core, "core");
        Objects.requireNonNull(pipeline, "pipeline");
        this.server = Objects.requireNonNull(server, "server");
        // The wiring must exist before the remaining fields, since crystalView, the rows, menus,
        // nametags and tracking take its crystal, roster, ledger and settings.
        this.wiring = new FeatureWiring(core, pipeline, server);
        this.crystalView = new CrystalMenuView(wiring.crystal, core.players());
        /* The menu canvas and the nametags draw from the same suspect rows. */
        SuspectRows rows = new SuspectRows(wiring.roster, core.players(), crystalView);
        this.dossiers = new DossierDesk(core.backend()::dossier,
                () -> core.clock().wallMillis(DOSSIER_CLOCK));
        // Times are shown in the JVM's default zone, captured once at construction.
        this.dossierTimes = new DossierTimes(() -> core.clock().wallMillis(DOSSIER_CLOCK),
                ZoneId.systemDefault());
        this.replies = new BackgroundReplies(core.scheduler());
        // Menu settings go through a supplier on the live settings, so a refresh applied by
        // FeatureRhythm reaches the menus without rebuilding them.
        this.menus = new MenuDesk(
                new BlueprintSource(BundledMenuTexts.load(core.resources(), core.yaml(),
                        core.log()),
                        () -> core.messages().serverLanguage()),
                () -> wiring.settings.get().menus(),
                new FramePainter(new LegacyColorizer(new HexColorNormalizer()),
                        server.materials()),
                server.menuCanvas(rows), core.messages(),
                wiring.log, dossiers, () -> core.config().get().dossier(), dossierTimes);
        // Nametag settings are also read through a supplier. A reload calls nametags.rebuild()
        // from FeatureRhythm, which applies edited settings right away.
        this.nametags = new NametagStage(
                () -> wiring.settings.get().nametags(), core.packets().serverVersion(),
                server.nametagPorts(rows), core.scheduler(), core.log(),
                core.platform().folia(), core.workload());
        this.tracking = new ProbTracking(
                new ActionBarRelay(core.players(), core.scheduler(), wiring.roster, wiring.ledger),
                new ActionBarText(core.messages()), core.messages(),
                new CrystalBar(wiring.crystal));
        // Constructed after menus, nametags and tracking, because the rhythm clears menu state on
        // leave and halts tracking on stop and reload.
        this.rhythm = new FeatureRhythm(
                core, wiring, menus, nametags, tracking);
        // Built last, since the subcommands reference tracking, menus, dossiers, replies and
        // crystalView, which must all be set by this point.
        this.subcommands = subcommands(core, pipeline);
    }

    private List<Subcommand> subcommands(CoreServices core, PipelinePorts pipeline) {
        // Reload and reinstall share one request handler.
        ReloadRequests reloads = new ReloadRequests(core.reloader(),
                wiring.library, wiring.animationFiles);
        // List.of returns an immutable list, so subcommands() always hands out this same fixed set
        // in this order.
        return List.of(
                new AlertsSubcommand(wiring.alertSubscribers, core.messages()),
                new MonitorSubcommand(
                        wiring.monitorSubscribers, tracking, wiring.lookup,
                        core.messages()),
                new FlareSubcommand(wiring.crystalMonitorSubscribers, core.messages()),
                new SuspectsSubcommand(
                        () -> wiring.settings.get().menusOn(), menus,
                        core.messages()),
                new ProfileSubcommand(
                        wiring.lookup, wiring.facts,
                        core.messages(), menus::openProfile,
                        () -> core.config().get().dossier(),
                        dossiers, dossierTimes, replies, crystalView),
                new ReloadSubcommand(reloads, core.messages(), wiring.log),
                new PunishSubcommand(
                        wiring.lookup, wiring.facts, wiring.maximum,
                        core.messages(), wiring.log),
                new ReinstallSubcommand(reloads, core.messages(),
                        () -> core.clock().wallMillis(REINSTALL_CLOCK)),
                new AnimationSubcommand(wiring.library, wiring.animationFiles,
                        core.messages(), wiring.log),
                new DataSubcommand(pipeline.restore(), wiring.lookup,
                        // Read from the live configuration on each use.
                        () -> core.config().get().dataRestore().enabled(),
                        new RestorePace(() -> core.clock().wallMillis(RESTORE_CLOCK)),
                        replies, core.messages()),
                new ModelSubcommand(wiring.lookup, core.modelSelection(), core.messages()));
    }

    @Override
    public String name() {
        return "features";
    }

    @Override
    public void start() {
        // The rhythm starts first; it loads animations, subscribes to the bus, arms the purge and
        // decay timers and starts the crystal domain. The server adapter starts last, with hooks
        // into the menus, director, reductions, nametags and settings, so those are already
        // running when its events arrive.
        rhythm.start();
        nametags.start();
        server.start(new FeatureHooks(menus, wiring.director,
                wiring.reductions, nametags, wiring.settings));
    }

    @Override
    public void stop() {
        // Reverse of start: the server adapter stops first so its hooks stop firing before the
        // rhythm cancels subscriptions and clears the roster, verdicts and other live state.
        server.stop();
        nametags.stop();
        rhythm.stop();
    }

    @Override
    public List<Subcommand> subcommands() {
        return subcommands;
    }

    /** The default messages of the model-choice texts. */
    @Override
    public MessageDefaults messageDefaults() {
        // Only the model-choice texts contribute defaults; other features supply none through this
        // module.
        return ModelChoiceTexts.defaults();
    }

    /** The surface the detection core drives this domain through. */
    @Override
    public FeaturePorts ports() {
        // Returns the ports FeatureWiring built, which include the crystal domain's penalties and
        // states.
        return wiring.ports;
    }

}

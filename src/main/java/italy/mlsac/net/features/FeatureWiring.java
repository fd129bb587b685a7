package italy.mlsac.net.features;

import italy.mlsac.net.alerting.AlertSoundResolver;
import italy.mlsac.net.alerting.AlertTexts;
import italy.mlsac.net.alerting.CrossServerFeed;
import italy.mlsac.net.alerting.StaffAlerts;
import italy.mlsac.net.alerting.StaffEnrollment;
import italy.mlsac.net.alerting.SubscriberBroadcast;
import italy.mlsac.net.alerting.SubscriberSet;
import italy.mlsac.net.banimation.AnimationDirector;
import italy.mlsac.net.banimation.AnimationLibrary;
import italy.mlsac.net.banimation.LibraryStage;
import italy.mlsac.net.banimation.ParticleNames;
import italy.mlsac.net.banimation.ScriptReader;
import italy.mlsac.net.banimation.StageExtras;
import italy.mlsac.net.config.integrity.BadPacketSettings;
import italy.mlsac.net.crystaldomain.CrystalDomain;
import italy.mlsac.net.detection.choice.PlayerModelRoutes;
import italy.mlsac.net.features.live.AnimationTicker;
import italy.mlsac.net.features.live.BundledAnimations;
import italy.mlsac.net.features.live.BusHandoff;
import italy.mlsac.net.features.live.CrossServerRelay;
import italy.mlsac.net.features.live.DirectoryLookup;
import italy.mlsac.net.features.live.DirectoryStaff;
import italy.mlsac.net.features.live.FeatureServer;
import italy.mlsac.net.features.live.ModelCheckRelay;
import italy.mlsac.net.features.live.PenaltyDesk;
import italy.mlsac.net.features.live.PluginLogbook;
import italy.mlsac.net.features.live.RosterStates;
import italy.mlsac.net.features.live.SchedulerLanes;
import italy.mlsac.net.features.live.StaffLines;
import italy.mlsac.net.features.live.StagePenalties;
import italy.mlsac.net.features.live.SuspectAdmission;
import italy.mlsac.net.features.live.SuspectFacts;
import italy.mlsac.net.features.live.VerdictRouting;
import italy.mlsac.net.features.settings.LiveSettings;
import italy.mlsac.net.handoff.AuthorityRoute;
import italy.mlsac.net.handoff.PenaltyAuthority;
import italy.mlsac.net.integrity.BadPacketStrike;
import italy.mlsac.net.integrity.BadPacketTally;
import italy.mlsac.net.integrity.BadPacketWatch;
import italy.mlsac.net.logbook.Logbook;
import italy.mlsac.net.logbook.WarnOnce;
import italy.mlsac.net.module.CoreServices;
import italy.mlsac.net.module.FeaturePorts;
import italy.mlsac.net.module.PipelinePorts;
import italy.mlsac.net.player.Audience;
import italy.mlsac.net.punishment.CommandRunner;
import italy.mlsac.net.punishment.KickHistory;
import italy.mlsac.net.punishment.LadderPenalties;
import italy.mlsac.net.punishment.MaximumPunishment;
import italy.mlsac.net.punishment.PenaltyRules;
import italy.mlsac.net.punishment.PunishCooldown;
import italy.mlsac.net.punishment.RungRunner;
import italy.mlsac.net.punishment.ServerPenaltyDispatch;
import italy.mlsac.net.response.DamageReductions;
import italy.mlsac.net.response.LegacyAlertResponses;
import italy.mlsac.net.response.TrickCooldowns;
import italy.mlsac.net.schedule.TaskLane;
import italy.mlsac.net.schedule.TaskTiming;
import italy.mlsac.net.scoring.DetectionFlow;
import italy.mlsac.net.scoring.FlagProcessor;
import italy.mlsac.net.scoring.LegacyIntake;
import italy.mlsac.net.scoring.LegacySequenceReply;
import italy.mlsac.net.scoring.LegacyWindowLength;
import italy.mlsac.net.scoring.PlayerThread;
import italy.mlsac.net.scoring.SuspectRoster;
import italy.mlsac.net.scoring.UltraIntake;
import italy.mlsac.net.scoring.VerdictScreen;
import italy.mlsac.net.scoring.ViolationDecayRun;
import italy.mlsac.net.scoring.ViolationLedger;
import italy.mlsac.net.text.HexColorNormalizer;
import italy.mlsac.net.text.LegacyColorizer;

import java.util.List;
import java.util.function.Supplier;

/**
 * Builds every component of the feature domain from the core services, the
 * detection pipeline and the server adapter, ending with the {@link FeaturePorts}
 * the detection core drives this domain through.
 */
final class FeatureWiring {

    /** Random-source key of the animation chance rolls. */
    private static final String ANIMATION_CHANCE = "animation.random";
    /** Wall-clock key of the legacy alert responses. */
    private static final String RESPONSE_CLOCK = "responses.clock";
    /** Monotonic clock key of the bad-packet window. */
    private static final String BAD_PACKET_CLOCK = "badpackets.window";

    /** The live settings holder. */
    final LiveSettings settings;
    /** The feature logger over the core logger. */
    final Logbook log;
    /** The scheduler lane adapter. */
    final SchedulerLanes lanes;
    /** The suspect roster. */
    final SuspectRoster roster = new SuspectRoster(SuspectRoster.REJOIN_RETENTION);
    /** The violation/flag counters. */
    final ViolationLedger ledger = new ViolationLedger();
    /** The {@code /alerts} subscribers. */
    final SubscriberSet alertSubscribers = new SubscriberSet();
    /** The {@code /monitor} subscribers. */
    final SubscriberSet monitorSubscribers = new SubscriberSet();
    /** The {@code /flare} subscribers of the crystal feed. */
    final SubscriberSet crystalMonitorSubscribers = new SubscriberSet();
    /** The online staff directory. */
    final DirectoryStaff staffRoster;
    /** The player lookup the commands resolve a typed name through. */
    final DirectoryLookup lookup;
    /** The broadcast to subscribed staff. */
    final SubscriberBroadcast broadcast;
    /** The staff enrollment on join and leave. */
    final StaffEnrollment enrollment;
    /** The cross-server alert relay. */
    final CrossServerRelay crossServer;
    /** The penalty desk shared by commands and the scoring chain. */
    final PenaltyDesk desk;
    /** The ban animation library. */
    final AnimationLibrary library;
    /** The animation files the library loads from. */
    final BundledAnimations animationFiles;
    /** The animation ticker. */
    final AnimationTicker animationTicker;
    /** The ban animation director. */
    final AnimationDirector director;
    /** The kick history. */
    final KickHistory removalLog = new KickHistory();
    /** The cooldown between punishments of one player. */
    final PunishCooldown punishCooldown = new PunishCooldown();
    /** The punishment rung runner. */
    final RungRunner rungs;
    /** The maximum punishment. */
    final MaximumPunishment maximum;
    /** The per-player damage reductions. */
    final DamageReductions reductions = new DamageReductions();
    /** The per-player trick cooldowns. */
    final TrickCooldowns trickCooldowns = new TrickCooldowns();
    /** The legacy alert responses. */
    final LegacyAlertResponses legacyResponses;
    /** The verdict routing of submitted windows and model answers. */
    final VerdictRouting verdicts;
    /** The bad-packet watch. */
    final BadPacketWatch badPackets;
    /** The suspect admission. */
    final SuspectAdmission admission;
    /** The violation decay run. */
    final ViolationDecayRun decay;
    /** The suspect facts the commands read. */
    final SuspectFacts facts;
    /** The crystal domain. */
    final CrystalDomain crystal;
    /** The surface the detection core drives this domain through. */
    final FeaturePorts ports;

    /**
     * Assemble the whole domain from the core capability set and the detection
     * core's live components. Subscriptions and timers stay on {@link FeatureRhythm}.
     */
    FeatureWiring(CoreServices core, PipelinePorts pipeline, FeatureServer server) {
        // Built from the configuration current at construction. FeatureRhythm refreshes it on each
        // ConfigApplied, and the suppliers below call settings.get() on each use, so they see the
        // refreshed values.
        settings = new LiveSettings(core.config().get());
        log = new PluginLogbook(core.log());
        lanes = new SchedulerLanes(core.scheduler(), core.players());
        staffRoster = new DirectoryStaff(core.players(), server.staffSounds());
        lookup = new DirectoryLookup(core.players());
        // The flag threshold is read from the live settings each time the texts need it.
        AlertTexts texts = new AlertTexts(core.messages(),
                () -> settings.get().scoring().flagThreshold());
        broadcast = new SubscriberBroadcast(
                staffRoster, lanes, () -> settings.get().alerts(),
                new AlertSoundResolver(server.sounds(), new WarnOnce(log)),
                texts, log);
        StaffAlerts staffAlerts = new StaffAlerts(
                alertSubscribers, monitorSubscribers, texts, broadcast);
        // Enrollment shares the same subscriber sets the subcommands and broadcasts use, so
        // joining or leaving changes who receives alerts.
        enrollment = new StaffEnrollment(alertSubscribers, monitorSubscribers,
                crystalMonitorSubscribers, staffRoster);
        crossServer = new CrossServerRelay(new CrossServerFeed(texts,
                model -> settings.get().models().displayName(model), staffRoster, lanes, log));
        desk = new PenaltyDesk(core.scheduler(), core.players(), core.notices(),
                core.backend(), core.clock(), server.console());
        // Particle names and the script reader resolve against the same server effect registry.
        library = new AnimationLibrary(new ScriptReader(
                new ParticleNames(server.effectRegistry(), log),
                server.effectRegistry(), StageExtras.IGNORED_AS_BEFORE, log), log);
        animationFiles = new BundledAnimations(core.resources(), core.yaml());
        animationTicker = new AnimationTicker(core.scheduler(), core.bus());
        // Chance rolls draw from the keyed random source under ANIMATION_CHANCE.
        director = new AnimationDirector(server.animationEffects(),
                () -> core.random().nextDouble(ANIMATION_CHANCE), log, animationTicker);
        // One rules supplier is shared by the runner, the dispatch, the maximum punishment and the
        // ladder, so all of them read the same live penalty settings.
        java.util.function.Supplier<PenaltyRules> rules = () -> settings.get().penalties();
        // The same stage is also handed to the crystal domain below.
        LibraryStage stage = new LibraryStage(library, director);
        // The desk fills several roles in the runner and the dispatch.
        CommandRunner runner = new CommandRunner(rules,
                desk, new ServerPenaltyDispatch(
                        desk, stage,
                        desk, core.messages(), rules, log),
                removalLog, desk, log, server.consoleGate());
        rungs = new RungRunner(runner, punishCooldown, desk, log);
        maximum = new MaximumPunishment(rules, rungs);
        legacyResponses = new LegacyAlertResponses(() -> settings.get().responses(), lanes, reductions,
                trickCooldowns, server.tricks(),
                line -> core.notices().broadcast(Audience.STAFF_OR_OP, List.of(line)),
                new LegacyColorizer(new HexColorNormalizer()),
                () -> core.clock().wallMillis(RESPONSE_CLOCK),
                log);
        /* Penalties go to the local ladder when this server owns them, otherwise
           they are handed off over the bus. */
        AuthorityRoute route = new AuthorityRoute(
                () -> PenaltyAuthority.of(settings.get().engineOwnsPenalties()),
                new LadderPenalties(rules, rungs),
                legacyResponses,
                new BusHandoff(core.bus(), roster, ledger));
        // The scheduler lane adapter also serves as the player thread for scoring and the crystal
        // domain.
        PlayerThread playerThreads = lanes;
        FlagProcessor flags = new FlagProcessor(ledger, playerThreads, staffAlerts, route);
        // Shared with the decay predicate below, so both see the same model route per player.
        PlayerModelRoutes routes = core.modelSelection();
        DetectionFlow flow = new DetectionFlow(
                () -> settings.get().scoring(),
                () -> settings.get().reporting(),
                new VerdictScreen(() -> settings.get().models(), routes, log),
                staffAlerts,
                desk,
                route,
                playerThreads,
                flags,
                new ModelCheckRelay(core.bus()),
                log);
        // Bad-packet settings are read from the core configuration on each call, not from the
        // LiveSettings snapshot; the watch and the strike share this supplier.
        Supplier<BadPacketSettings> badPacketSettings = () -> core.config().get().core().badPackets();
        badPackets = new BadPacketWatch(
                new BadPacketTally(), badPacketSettings,
                () -> settings.get().detectionEnabled(),
                () -> core.clock().monotonicMillis(BAD_PACKET_CLOCK),
                task -> core.scheduler().submit(
                        TaskLane.BACKGROUND, TaskTiming.immediately(), task),
                new BadPacketStrike(roster, flow, staffAlerts, badPacketSettings),
                roster, log);
        // The legacy intake gets a window length that always follows the configuration.
        verdicts = new VerdictRouting(roster, flow, new UltraIntake(),
                new LegacyIntake(new LegacySequenceReply(
                        fixedLegacyWindow(core), log)));
        admission = new SuspectAdmission(roster, core.players(),
                core.standings(), core.regions(),
                () -> settings.get().detectionEnabled(),
                core.clock());
        decay = new ViolationDecayRun(ledger, () -> settings.get().vlDecay(),
                // Decay applies only to players on the legacy route who are in legacy combat.
                player -> routes.routeOf(player).runsLegacy(settings.get().models().ultraMode())
                        && pipeline.combat().inLegacyCombat(player));
        facts = new SuspectFacts(roster, ledger, pipeline.aim(), core.packets().clients());
        // The crystal domain receives the configuration current at construction, alongside the
        // shared subscribers, desk, stage, kick history and punish cooldown.
        crystal = new CrystalDomain(new CrystalDomain.Parts(
                core.bus(),
                core.scheduler(), core.clock(), core.messages(),
                core.players(), core.standings(), core.regions(),
                alertSubscribers, crystalMonitorSubscribers, broadcast,
                desk, stage, removalLog, punishCooldown, server.consoleGate(), playerThreads, log),
                core.config().get());
        // Built last because it needs rungs, the roster, the ledger and the crystal domain.
        ports = new FeaturePorts(new StagePenalties(rungs),
                new StaffLines(broadcast, alertSubscribers, desk),
                new RosterStates(roster, ledger),
                crystal.penalties(),
                crystal.states());
    }

    /** The legacy sequence length, read from the live configuration. */
    private static LegacyWindowLength fixedLegacyWindow(CoreServices core) {
        return new LegacyWindowLength() {
            @Override
            public int current() {
                // Read from the live configuration on every call, so a reload changes the length.
                return core.config().get().detection().legacySequence();
            }

            // Ignoring change() keeps current() the only source of the length.
            @Override
            public void change(int newLength) {
                // The length follows the configuration; runtime changes are ignored.
            }
        };
    }
}

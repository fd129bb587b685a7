/*
 * Wires up crystal detection. The constructor builds rules from the initial config, alert texts,
 * the penalty ladder, the suppression handoff, and one DetectionFlow per configured kind. start
 * then subscribes to verdict, config and player-left events and schedules the roster-purge and
 * violation-decay timers. A verdict passes a kind check, roster admission and a flow lookup before
 * it is processed. Its timestamp in lastVerdict feeds both the fight test used by decay and the
 * freshness test of the action bar. Rules live in a volatile field that refresh replaces, and most
 * collaborators read it through lambdas so they follow the latest config; stop cancels everything
 * and clears roster, ledger and timestamps.
 */
package italy.mlsac.net.crystaldomain;

import italy.mlsac.net.alerting.SubscriberBroadcast;
import italy.mlsac.net.alerting.SubscriberSet;
import italy.mlsac.net.bus.EventBus;
import italy.mlsac.net.bus.Subscription;
import italy.mlsac.net.clock.Clock;
import italy.mlsac.net.config.ConfigApplied;
import italy.mlsac.net.config.EffectiveConfig;
import italy.mlsac.net.detection.CrystalVerdict;
import italy.mlsac.net.detection.DetectionStates;
import italy.mlsac.net.features.live.PenaltyDesk;
import italy.mlsac.net.features.live.RosterStates;
import italy.mlsac.net.features.live.StagePenalties;
import italy.mlsac.net.guard.ConsoleGate;
import italy.mlsac.net.handoff.AuthorityRoute;
import italy.mlsac.net.handoff.PenaltyAuthority;
import italy.mlsac.net.logbook.Logbook;
import italy.mlsac.net.penalty.PenaltyCommands;
import italy.mlsac.net.player.PlayerDirectory;
import italy.mlsac.net.player.PlayerLeft;
import italy.mlsac.net.player.PlayerStanding;
import italy.mlsac.net.player.PlayerView;
import italy.mlsac.net.player.StandingCache;
import italy.mlsac.net.punishment.AnimationStage;
import italy.mlsac.net.punishment.CommandRunner;
import italy.mlsac.net.punishment.KickHistory;
import italy.mlsac.net.punishment.LadderPenalties;
import italy.mlsac.net.punishment.PenaltyRules;
import italy.mlsac.net.punishment.PunishCooldown;
import italy.mlsac.net.punishment.RungRunner;
import italy.mlsac.net.punishment.ServerPenaltyDispatch;
import italy.mlsac.net.region.RegionExemptions;
import italy.mlsac.net.schedule.TaskLane;
import italy.mlsac.net.schedule.TaskScheduler;
import italy.mlsac.net.schedule.TaskTicket;
import italy.mlsac.net.schedule.TaskTiming;
import italy.mlsac.net.scoring.AlertEvent;
import italy.mlsac.net.scoring.BufferReactions;
import italy.mlsac.net.scoring.CollectionFacts;
import italy.mlsac.net.scoring.CollectionVerdict;
import italy.mlsac.net.scoring.DetectionFlow;
import italy.mlsac.net.scoring.DetectionReports;
import italy.mlsac.net.scoring.FlagProcessor;
import italy.mlsac.net.scoring.PlayerThread;
import italy.mlsac.net.scoring.ScoringRules;
import italy.mlsac.net.scoring.SuspectKind;
import italy.mlsac.net.scoring.SuspectRecord;
import italy.mlsac.net.scoring.SuspectRoster;
import italy.mlsac.net.scoring.SuspectSnapshot;
import italy.mlsac.net.scoring.Verdict;
import italy.mlsac.net.scoring.VerdictScreen;
import italy.mlsac.net.scoring.ViolationDecayRun;
import italy.mlsac.net.scoring.ViolationLedger;
import italy.mlsac.net.text.MessageBook;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

public final class CrystalDomain {

	/**
	 * Window after a player's last accepted verdict during which inFight reports true; it is
	 * handed to the decay run.
	 */
	public static final long FIGHT_MEMORY_MILLIS = 60_000L;

	private static final String ROSTER_CLOCK = "crystal.roster";

	/**
	 * Period, in scheduler ticks, of the background roster purge; it is used as both the first
	 * delay and the repeat interval.
	 */
	private static final long ROSTER_PURGE_TICKS = 1_200L;

	public record Parts(
		EventBus bus,
		TaskScheduler scheduler,
		Clock clock,
		MessageBook messages,
		PlayerDirectory players,
		StandingCache standings,
		RegionExemptions regions,
		SubscriberSet alertSubscribers,
		SubscriberSet monitorSubscribers,
		SubscriberBroadcast broadcast,
		PenaltyDesk desk,
		AnimationStage animations,
		KickHistory removalLog,
		PunishCooldown punishCooldown,
		ConsoleGate consoleGate,
		PlayerThread playerThreads,
		Logbook log
	) {
	}

	private final Parts parts;

	private final SuspectRoster roster = new SuspectRoster(SuspectRoster.REJOIN_RETENTION);

	private final ViolationLedger ledger = new ViolationLedger();

	private final CrystalTexts texts;

	private final CrystalAlerts alerts;

	private final RungRunner rungs;

	private final Map<String, DetectionFlow> flows = new LinkedHashMap<>();

	/**
	 * Monotonic millis of each player's last accepted verdict. It is set in answered, removed in
	 * left and cleared in stop.
	 */
	private final Map<UUID, Long> lastVerdict = new ConcurrentHashMap<>();

	/**
	 * Bus subscriptions and timers registered by start, so that stop can cancel them.
	 */
	private final List<Subscription> subscriptions = new ArrayList<>();

	private final List<TaskTicket> timers = new ArrayList<>();

	private final ViolationDecayRun decay;

	/**
	 * Volatile, so any thread that reads it after refresh sees the new rules object as a whole.
	 */
	private volatile CrystalRules rules;

	/**
	 * Kept apart from the timers list because restartDecay replaces it on every refresh.
	 */
	private volatile TaskTicket decayTimer;

	public CrystalDomain(Parts parts, EffectiveConfig initial) {
		this.parts = parts;
		rules = CrystalRules.of(initial);
		texts = new CrystalTexts(parts.messages());
		// The threshold lambda and ledger::level are evaluated on each call, so alert percentages
		// follow refreshed config and the live ledger.
		alerts = new CrystalAlerts(parts.alertSubscribers(), parts.monitorSubscribers(), texts,
				parts.broadcast(), () -> rules.settings().violation().threshold(),
				ledger::level);

		// Rereads the rules field on each get, so the penalty runner and dispatch always use the
		// current ladder.
		Supplier<PenaltyRules> penaltyRules = () -> rules.penalties();
		CrystalPenaltyServer server = new CrystalPenaltyServer(parts.desk());

		CommandRunner runner = new CommandRunner(penaltyRules, server,
				new ServerPenaltyDispatch(server, parts.animations(), parts.desk(),
						parts.messages(), penaltyRules, parts.log()),
				parts.removalLog(), parts.desk(), parts.log(), parts.consoleGate());
		rungs = new RungRunner(runner, parts.punishCooldown(), parts.desk(), parts.log());

		// Penalty authority is decided per call from the current rules. The ladder handles
		// penalties when the engine does not own them, and the handoff publishes flags and buffer
		// changes.
		AuthorityRoute route = new AuthorityRoute(
				() -> PenaltyAuthority.of(rules.engineOwnsPenalties()),
				new LadderPenalties(penaltyRules, rungs), BufferReactions.NONE,
				new CrystalHandoff(parts.bus(), roster, ledger));
		FlagProcessor flags = new FlagProcessor(ledger, parts.playerThreads(), alerts, route);
		VerdictScreen screen = new VerdictScreen(() -> new CrystalSwitchboard(rules), parts.log());
		DetectionReports reports = this::report;
		// Flows are keyed by the kinds in the initial config only; a refresh does not rebuild
		// them, so verdicts of a kind added later find no flow in answered and are dropped. The
		// scoring and reporting suppliers look up the current rules on every use.
		for (String kind : rules.settings().kinds().keySet()) {
			flows.put(kind, new DetectionFlow(() -> scoring(kind), () -> rules.reporting(),
					screen, alerts, reports, route, parts.playerThreads(), flags, parts.log()));
		}

		decay = new ViolationDecayRun(ledger, () -> rules.vlDecay(), this::inFight);
	}

	private ScoringRules scoring(String kind) {
		// If a refreshed config no longer has rules for a kind that still has a flow, that flow
		// scores with the plugin defaults.
		return rules.scoringFor(kind).orElseGet(ScoringRules::pluginDefaults);
	}

	private void report(AlertEvent event) {
		// Rebuilds the event with MODEL in place of its own model, so the desk sees one model name
		// for every crystal kind.
		parts.desk().alert(new AlertEvent(event.player(), event.playerNick(),
				CrystalRules.MODEL, event.probability(), event.buffer()));
	}

	public void start() {
		// Each call adds three subscriptions and one purge timer to the lists, then replaces the
		// decay timer.
		subscriptions.add(parts.bus().subscribe(CrystalVerdict.class, this::answered));
		subscriptions.add(parts.bus().subscribe(ConfigApplied.class, applied -> refresh(applied.current())));
		subscriptions.add(parts.bus().subscribe(PlayerLeft.class, left -> left(left.player())));
		// The purge runs on the background lane and passes wall-clock time, the same clock used
		// when records are admitted and departed.
		timers.add(parts.scheduler().submit(TaskLane.BACKGROUND,
				TaskTiming.repeating(ROSTER_PURGE_TICKS, ROSTER_PURGE_TICKS),
				() -> roster.purgeExpired(parts.clock().wallMillis(ROSTER_CLOCK))));
		restartDecay();
	}

	public void stop() {
		subscriptions.forEach(Subscription::cancel);
		subscriptions.clear();
		timers.forEach(TaskTicket::cancel);
		timers.clear();
		// Read once into a local, because refresh may swap the volatile field between the check
		// and the cancel.
		TaskTicket current = decayTimer;
		if (current != null) {
			current.cancel();
		}
		decayTimer = null;
		roster.clear();
		ledger.clear();
		lastVerdict.clear();
	}

	public void refresh(EffectiveConfig config) {
		rules = CrystalRules.of(config);
		// Restarting decay makes a changed decay interval take effect; the existing flows keep
		// running unchanged.
		restartDecay();
	}

	private void restartDecay() {
		TaskTicket current = decayTimer;
		// The old timer is cancelled before a new one is scheduled, so only one decay timer
		// remains registered.
		if (current != null) {
			current.cancel();
		}
		// The floor of 1 keeps a zero or negative configured interval from reaching the scheduler;
		// for example, 0 becomes a repeat every tick.
		long every = Math.max(1L, rules.vlDecay().everyTicks());
		decayTimer = parts.scheduler().submit(TaskLane.MAIN,
				TaskTiming.repeating(every, every), decay);
	}

	void answered(CrystalVerdict verdict) {
		// Rules are read once so that the kind check uses a single config snapshot even if refresh
		// runs meanwhile.
		CrystalRules current = rules;
		if (!current.scores(verdict.kind())) {
			return;
		}
		Optional<SuspectRecord> suspect = admit(verdict.player(), verdict.playerNick());
		if (suspect.isEmpty()) {
			return;
		}
		DetectionFlow flow = flows.get(verdict.kind());
		if (flow == null) {
			return;
		}
		// The timestamp is stored only after admission and the flow lookup succeed, so a rejected
		// verdict neither keeps a player in a fight nor shows the action bar.
		lastVerdict.put(verdict.player(), parts.clock().monotonicMillis(ROSTER_CLOCK));
		// Rebuilds the model name as the crystal prefix plus the kind, which CrystalRules.kindOf
		// later turns back into the kind.
		flow.process(suspect.get(), new Verdict(CrystalRules.modelOf(verdict.kind()), verdict.probability()));
	}

	private Optional<SuspectRecord> admit(UUID player, String nick) {
		// An active record is returned at once, so the collection checks below run only when a
		// player has no active record.
		Optional<SuspectRecord> known = roster.active(player);
		if (known.isPresent()) {
			return known;
		}
		// Unknown or offline players are not admitted.
		Optional<PlayerView> view = parts.players().byId(player).filter(PlayerView::online);
		if (view.isEmpty()) {
			return Optional.empty();
		}
		PlayerStanding standing = parts.standings().standing(player);
		SuspectKind kind = standing.bedrock() ? SuspectKind.BEDROCK : SuspectKind.JAVA;
		CollectionFacts facts = new CollectionFacts(rules.detectionEnabled(), standing.bypass(),
				kind, parts.regions().lastKnownCrystal(player));
		// Admission requires that detection is enabled, along with the player's bypass standing,
		// edition and last known crystal region, all combined by CollectionVerdict.
		if (!CollectionVerdict.of(facts).collects()) {
			return Optional.empty();
		}
		// A null nick falls back to the name from the player directory.
		return Optional.of(roster.admit(player, nick == null ? view.get().name() : nick, kind,
				parts.clock().wallMillis(ROSTER_CLOCK)));
	}

	private boolean inFight(UUID player) {
		Long last = lastVerdict.get(player);
		// Strict comparison: a verdict 59999 ms ago counts as in a fight, and one exactly 60000 ms
		// ago does not.
		return last != null
				&& parts.clock().monotonicMillis(ROSTER_CLOCK) - last < FIGHT_MEMORY_MILLIS;
	}

	private void left(UUID player) {
		// All three per-player stores are updated, so a rejoining player starts with no remembered
		// kind and no fight timestamp.
		roster.depart(player, parts.clock().wallMillis(ROSTER_CLOCK));
		alerts.forget(player);
		lastVerdict.remove(player);
	}

	public Optional<SuspectSnapshot> snapshot(UUID player) {
		// Only active records for which hasChecks is true give a snapshot; both the bar and the
		// menu rely on this.
		return roster.active(player).filter(SuspectRecord::hasChecks).map(SuspectRecord::snapshot);
	}

	public Optional<Long> lastVerdictMillis(UUID player) {
		return Optional.ofNullable(lastVerdict.get(player));
	}

	public long nowMillis() {
		return parts.clock().monotonicMillis(ROSTER_CLOCK);
	}

	public String lastKind(UUID player) {
		return alerts.lastKind(player);
	}

	public int offenceLevel(UUID player) {
		return ledger.level(player);
	}

	public CrystalTexts texts() {
		return texts;
	}

	public CrystalRules rules() {
		return rules;
	}

	public PenaltyCommands penalties() {
		// Returns a new wrapper each call, but every wrapper shares the single rung runner built
		// in the constructor.
		return new StagePenalties(rungs);
	}

	public DetectionStates states() {
		return new RosterStates(roster, ledger);
	}

	public SuspectRoster roster() {
		return roster;
	}

	public ViolationLedger ledger() {
		return ledger;
	}

}

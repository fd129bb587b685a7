/*
 * Connects the event bus and scheduler to the suppression engine, the response switch and an
 * optional second ladder for the crystal detection domain. start() applies the current config
 * once, then subscribes to config, buffer, flag, join and leave events and submits a repeating
 * tick on the main lane; stop() cancels all of that and releases both engines. Buffer and flag
 * events from the crystal domain go only to the crystal ladder and are dropped when it is absent,
 * while all other domains go to the response switch. Every config change rebuilds both plans
 * through the same translator.
 */
package italy.mlsac.net.suppression.live;

import italy.mlsac.net.bus.EventBus;
import italy.mlsac.net.bus.Subscription;
import italy.mlsac.net.config.ConfigApplied;
import italy.mlsac.net.config.EffectiveConfig;
import italy.mlsac.net.detection.BufferChangeCause;
import italy.mlsac.net.detection.BufferChanged;
import italy.mlsac.net.detection.DetectionDomain;
import italy.mlsac.net.detection.PlayerFlagged;
import italy.mlsac.net.player.PlayerJoined;
import italy.mlsac.net.player.PlayerLeft;
import italy.mlsac.net.schedule.TaskLane;
import italy.mlsac.net.schedule.TaskScheduler;
import italy.mlsac.net.schedule.TaskTicket;
import italy.mlsac.net.schedule.TaskTiming;
import italy.mlsac.net.suppression.DomainLadder;
import italy.mlsac.net.suppression.SuppressionEngine;
import italy.mlsac.net.suppression.route.ResponseSwitch;
import italy.mlsac.net.suppression.suspect.BufferReadout;
import italy.mlsac.net.suppression.trigger.AnswerKind;
import italy.mlsac.net.suppression.trigger.BufferAnswer;
import italy.mlsac.net.suppression.trigger.FlagEvent;
import italy.mlsac.net.suppression.trigger.SuspectOrigin;
import italy.mlsac.net.suppression.trigger.TriggerContext;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.OptionalDouble;
import java.util.UUID;
import java.util.function.Supplier;

public final class EngineEventFeed {

    private final EventBus bus;
    private final TaskScheduler scheduler;
    private final Supplier<EffectiveConfig> config;
    private final SuppressionEngine engine;
    private final ResponseSwitch responses;
    private final PlanTranslation plans;
    private final BufferReadout buffers;
    /**
     * Null when built with the shorter constructor; every method that touches it checks for null
     * first.
     */
    private final DomainLadder crystal;
    private final BufferReadout crystalBuffers;
    private final List<Subscription> subscriptions = new ArrayList<>();
    private Optional<TaskTicket> ticker = Optional.empty();

    public EngineEventFeed(EventBus bus, TaskScheduler scheduler, Supplier<EffectiveConfig> config,
                           SuppressionEngine engine, ResponseSwitch responses, PlanTranslation plans,
                           BufferReadout buffers) {
        // Builds a feed with no crystal ladder and a crystal buffer readout that reports empty for
        // every id.
        this(bus, scheduler, config, engine, responses, plans, buffers, null, id -> OptionalDouble.empty());
    }

    public EngineEventFeed(EventBus bus, TaskScheduler scheduler, Supplier<EffectiveConfig> config,
                           SuppressionEngine engine, ResponseSwitch responses, PlanTranslation plans,
                           BufferReadout buffers, DomainLadder crystal, BufferReadout crystalBuffers) {
        this.crystal = crystal;
        this.crystalBuffers = crystalBuffers;
        this.bus = bus;
        this.scheduler = scheduler;
        this.config = config;
        this.engine = engine;
        this.responses = responses;
        this.plans = plans;
        this.buffers = buffers;
    }

    /**
     * Expects one call per stop: ticker holds a single task and subscriptions keeps whatever it
     * already has, so each start adds to them.
     */
    public void start() {
        // The current plan is applied before subscribing, so a plan is in place before the first
        // bus event can reach the switch.
        applyPlan(config.get());
        subscriptions.add(bus.subscribe(ConfigApplied.class, applied -> applyPlan(applied.current())));
        subscriptions.add(bus.subscribe(BufferChanged.class, this::bufferChanged));
        subscriptions.add(bus.subscribe(PlayerFlagged.class, this::flagged));
        subscriptions.add(bus.subscribe(PlayerJoined.class, joined -> engine.onJoin(joined.player())));
        // Leave handling is handed to the main lane rather than run on the publishing thread, so
        // quitSeen runs on the same lane as tick for both ladders.
        subscriptions.add(bus.subscribe(PlayerLeft.class, left -> scheduler.submit(TaskLane.MAIN,
                TaskTiming.immediately(), () -> quitSeen(left.player()))));
        ticker = Optional.of(scheduler.submit(TaskLane.MAIN, TaskTiming.repeating(1L, 1L), this::tick));
    }

    /**
     * The ticker is cancelled before the engines are released, so no scheduled tick runs against
     * released engines; clearing the list lets a later start begin with an empty set.
     */
    public void stop() {
        ticker.ifPresent(TaskTicket::cancel);
        ticker = Optional.empty();
        subscriptions.forEach(Subscription::cancel);
        subscriptions.clear();
        engine.release();
        if (crystal != null) {
            crystal.release();
        }
    }

    private void tick() {
        engine.tick();
        if (crystal != null) {
            crystal.tick();
        }
    }

    private void quitSeen(UUID player) {
        engine.quitSeen(player);
        if (crystal != null) {
            crystal.quitSeen(player);
        }
    }

    private void applyPlan(EffectiveConfig current) {
        // Both plans come from the same config snapshot; an empty translation is still passed on
        // to the switch.
        responses.apply(plans.translate(current), buffers);
        if (crystal != null) {
            crystal.apply(plans.translateCrystal(current), crystalBuffers);
        }
    }

    /**
     * A VERDICT cause is treated as a scoring answer with the full context; any other cause only
     * reports the player and the new buffer value as lowered. The crystal branch returns early, so
     * crystal changes never reach the response switch.
     */
    private void bufferChanged(BufferChanged change) {
        if (change.domain() == DetectionDomain.CRYSTAL) {
            if (crystal == null) {
                return;
            }
            if (change.cause() == BufferChangeCause.VERDICT) {
                crystal.onAnswer(new BufferAnswer(context(change), AnswerKind.SCORING, SuspectOrigin.PLAYER));
            } else {
                crystal.onBufferLowered(change.player(), change.buffer());
            }
            return;
        }
        if (change.cause() == BufferChangeCause.VERDICT) {
            responses.onAnswer(new BufferAnswer(context(change), AnswerKind.SCORING, SuspectOrigin.PLAYER));
        } else {
            responses.onBufferLowered(change.player(), change.buffer());
        }
    }

    private void flagged(PlayerFlagged flag) {
        // The offence level becomes the context's vl value; the same field order is used when
        // building from a buffer change.
        var context = new TriggerContext(flag.player(), flag.playerNick(),
                flag.offenceLevel(), flag.probability(), flag.buffer());
        if (flag.domain() == DetectionDomain.CRYSTAL) {
            if (crystal != null) {
                // A virtual player maps to the BENCH origin and any other flag to PLAYER, in both
                // domains.
                crystal.onFlag(new FlagEvent(context, flag.virtualPlayer()
                        ? SuspectOrigin.BENCH : SuspectOrigin.PLAYER));
            }
            return;
        }
        responses.onFlag(new FlagEvent(context, flag.virtualPlayer()
                ? SuspectOrigin.BENCH : SuspectOrigin.PLAYER));
    }

    private static TriggerContext context(BufferChanged change) {
        return new TriggerContext(change.player(), change.playerNick(),
                change.offenceLevel(), change.probability(), change.buffer());
    }
}

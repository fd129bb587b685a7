package italy.mlsac.net.features;

import italy.mlsac.net.alerting.ProbTracking;
import italy.mlsac.net.backend.notice.InterServerAlert;
import italy.mlsac.net.bus.EventBus;
import italy.mlsac.net.bus.Subscription;
import italy.mlsac.net.config.ConfigApplied;
import italy.mlsac.net.config.ConfigChangeCause;
import italy.mlsac.net.console.LogTopic;
import italy.mlsac.net.console.PluginLog;
import italy.mlsac.net.detection.BadPacketObserved;
import italy.mlsac.net.detection.ModelVerdict;
import italy.mlsac.net.detection.WindowSubmitted;
import italy.mlsac.net.features.live.NametagStage;
import italy.mlsac.net.lifecycle.PlayerTick;
import italy.mlsac.net.lifecycle.ServerTick;
import italy.mlsac.net.menu.MenuDesk;
import italy.mlsac.net.module.CoreServices;
import italy.mlsac.net.player.PlayerJoined;
import italy.mlsac.net.player.PlayerLeft;
import italy.mlsac.net.schedule.TaskLane;
import italy.mlsac.net.schedule.TaskScheduler;
import italy.mlsac.net.schedule.TaskTicket;
import italy.mlsac.net.schedule.TaskTiming;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

/**
 * Start/stop surface of the feature domain: the bus subscriptions, the periodic
 * timers and the per-player join/leave handling.
 */
final class FeatureRhythm {

    /** Delay after join before staff enrollment runs. */
    private static final long STAFF_JOIN_DELAY_TICKS = 20L;
    /** Cadence of the admission purge (once a minute). */
    private static final long ROSTER_PURGE_TICKS = 1200L;

    private final EventBus bus;
    private final TaskScheduler scheduler;
    private final PluginLog log;
    private final FeatureWiring wiring;
    private final MenuDesk menus;
    private final NametagStage nametags;
    private final ProbTracking tracking;
    /**
     * Kept so stop() can cancel every subscription; the list is cleared afterwards so a later
     * start() begins empty.
     */
    private final List<Subscription> subscriptions = new ArrayList<>();
    /**
     * Repeating timers cancelled by stop(); the decay timer is held in decayTimer instead, because
     * restartDecay() replaces it on its own.
     */
    private final List<TaskTicket> timers = new ArrayList<>();
    /** The decay timer, kept apart so a {@code vlDecay} change resubmits it. */
    private Optional<TaskTicket> decayTimer = Optional.empty();

    FeatureRhythm(CoreServices core, FeatureWiring wiring, MenuDesk menus, NametagStage nametags,
            ProbTracking tracking) {
        this.bus = core.bus();
        this.scheduler = core.scheduler();
        this.log = core.log();
        this.wiring = wiring;
        this.menus = menus;
        this.nametags = nametags;
        this.tracking = tracking;
    }

    /** Start the periodic loops and wire the configuration/lifecycle subscriptions. */
    void start() {
        // Animations load before any subscription exists. A load failure is only logged, so
        // start() still goes on to wire everything else.
        loadAnimations();
        // Every applied configuration, not only a reload, passes through configApplied().
        subscriptions.add(bus.subscribe(ConfigApplied.class, this::configApplied));
        subscriptions.add(bus.subscribe(WindowSubmitted.class, wiring.verdicts::submitted));
        subscriptions.add(bus.subscribe(ModelVerdict.class, wiring.verdicts::answered));
        subscriptions.add(bus.subscribe(BadPacketObserved.class, wiring.badPackets::observed));
        subscriptions.add(bus.subscribe(InterServerAlert.class, wiring.crossServer::received));
        // Server ticks run admission over every online player; player ticks run it for that one
        // player only.
        subscriptions.add(bus.subscribe(ServerTick.class, tick -> wiring.admission.everyOnline()));
        subscriptions.add(bus.subscribe(PlayerTick.class, tick -> wiring.admission.one(tick.player())));
        subscriptions.add(bus.subscribe(PlayerJoined.class, joined -> joined(joined.player())));
        subscriptions.add(bus.subscribe(PlayerLeft.class, left -> left(left.player())));
        // Purge the admission roster once a minute.
        timers.add(scheduler.submit(TaskLane.BACKGROUND, TaskTiming.repeating(ROSTER_PURGE_TICKS, ROSTER_PURGE_TICKS),
                wiring.admission::purge));
        // On the first start decayTimer is empty, so restartDecay() only submits the timer.
        restartDecay();
        // The crystal domain starts last and stops first in stop(), so it never runs without the
        // subscriptions above.
        wiring.crystal.start();
    }

    /** Cancel every subscription and timer and clear the live state. */
    void stop() {
        wiring.crystal.stop();
        // Subscriptions and timers are cancelled before the per-player state is cleared below, so
        // no new event or run refills that state.
        subscriptions.forEach(Subscription::cancel);
        subscriptions.clear();
        timers.forEach(TaskTicket::cancel);
        timers.clear();
        decayTimer.ifPresent(TaskTicket::cancel);
        // Reset to empty so a later restartDecay() does not cancel this ticket a second time.
        decayTimer = Optional.empty();
        tracking.haltEvery();
        // Cancel any in-flight animation.
        wiring.director.abandonAll();
        wiring.animationTicker.haltEvery();
        wiring.removalLog.clear();
        wiring.verdicts.clear();
        wiring.badPackets.clear();
        wiring.roster.clear();
    }

    /** Apply new settings and re-arm the decay cadence; a reload also rebuilds animations and nametags. */
    private void configApplied(ConfigApplied applied) {
        // Settings are refreshed first because restartDecay() reads the new vlDecay cadence from
        // wiring.settings.
        wiring.settings.refresh(applied.current());
        wiring.legacyResponses.configurationChanged();
        // Re-armed on every change, so an edited cadence takes effect without a reload.
        restartDecay();
        if (applied.cause() == ConfigChangeCause.RELOAD) {
            /* Running animations are abandoned before the library is reloaded. */
            wiring.director.abandonAll();
            // Tracking is halted together with the animations, before the library is loaded again.
            tracking.haltEvery();
            loadAnimations();
            /* Rebuild the nametags so edited nametag settings apply right away. */
            nametags.rebuild();
        }
    }

    /**
     * (Re)arm the violation-decay timer on the live {@code vlDecay} cadence, at least one tick.
     */
    private void restartDecay() {
        // The previous ticket is cancelled first so only one decay timer repeats at a time.
        decayTimer.ifPresent(TaskTicket::cancel);
        // A cadence of zero or below becomes one tick; for example everyTicks() = 0 repeats every
        // tick, and 100 repeats every 100 ticks.
        long every = Math.max(1L, wiring.settings.get().vlDecay().everyTicks());
        decayTimer = Optional.of(scheduler.submit(
                TaskLane.MAIN, TaskTiming.repeating(every, every), wiring.decay));
    }

    /**
     * Load the animation files into the {@link AnimationLibrary}; a failure is logged
     * instead of propagated.
     */
    private void loadAnimations() {
        try {
            int loaded = wiring.library.load(wiring.animationFiles.get());
            log.debug(LogTopic.GENERAL, () -> "Animation library ready: " + loaded + " file(s)");
        } catch (RuntimeException failure) {
            log.error(LogTopic.GENERAL, "Ban animations could not be loaded: " + failure.getMessage(), failure);
        }
    }

    /** A player joined: run the staff enrollment shortly after, on the player's lane. */
    private void joined(UUID player) {
        // 20 ticks is one second at the standard 20 ticks per second. The task runs on the lane
        // that follows this player.
        scheduler.submit(TaskLane.following(player), TaskTiming.after(STAFF_JOIN_DELAY_TICKS),
                () -> wiring.enrollment.joinDelayElapsed(player));
    }

    /** A player left: drop the per-player state of every feature. */
    private void left(UUID player) {
        // Every feature that holds per-player state forgets the player here. The roster is not
        // cleared on leave; stop() clears it.
        wiring.enrollment.left(player);
        wiring.admission.departed(player);
        wiring.badPackets.left(player);
        wiring.punishCooldown.forget(player);
        wiring.reductions.forget(player);
        wiring.trickCooldowns.forget(player);
        wiring.director.quit(player);
        menus.forget(player);
    }
}

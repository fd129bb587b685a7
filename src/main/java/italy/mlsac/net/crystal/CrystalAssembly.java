/*
 * Decides when crystal detection runs. It keeps one CrystalEngine alive only while detection is
 * enabled, some kind is switched on, no backend pause is in force and a host plugin is present.
 * Config changes, a repeating check and backend refusals all lead to reconcile, which creates or
 * stops the engine so that it matches wanted(). Server and player ticks go to whichever engine is
 * current. One CrystalScorer is built in the constructor and passed to every engine this module
 * creates; it publishes verdicts on the bus and calls pause when the backend refuses to score.
 */
package italy.mlsac.net.crystal;

import italy.mlsac.net.backend.FlareReply;
import italy.mlsac.net.bus.Subscription;
import italy.mlsac.net.config.ConfigApplied;
import italy.mlsac.net.config.EffectiveConfig;
import italy.mlsac.net.config.crystal.CrystalSettings;
import italy.mlsac.net.console.LogTopic;
import italy.mlsac.net.crystal.live.CrystalEngine;
import italy.mlsac.net.crystal.score.CrystalScorer;
import italy.mlsac.net.detection.CrystalVerdict;
import italy.mlsac.net.detection.ViewedBodies;
import italy.mlsac.net.lifecycle.PlayerTick;
import italy.mlsac.net.lifecycle.ServerTick;
import italy.mlsac.net.module.CoreServices;
import italy.mlsac.net.module.PluginModule;
import italy.mlsac.net.packet.PacketLayer;
import italy.mlsac.net.schedule.TaskLane;
import italy.mlsac.net.schedule.TaskTicket;
import italy.mlsac.net.schedule.TaskTiming;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.function.Function;

import org.bukkit.plugin.Plugin;

public final class CrystalAssembly implements PluginModule {

    /**
     * Both the initial delay and the period of the repeating reconcile task, as passed to
     * TaskTiming.repeating.
     */
    static final long CHECK_TICKS = 200L;

    /**
     * Every pause read and write uses this clock name, so pausedUntil and the current time always
     * come from the same source.
     */
    private static final String PAUSE_CLOCK = "crystal.pause";

    private final CoreServices core;

    private final ViewedBodies bodies;

    private final EngineFactory factory;

    private final CrystalScorer scorer;

    private final List<Subscription> subscriptions = new ArrayList<>();

    /**
     * These fields are read without the lock by wanted(), the hooks and the tick handlers, so
     * writes from configApplied and pause become visible to those readers.
     */
    private volatile CrystalSettings settings;

    private volatile boolean detectionEnabled;

    /**
     * A wall time on the PAUSE_CLOCK clock; wanted() is false before it.
     */
    private volatile long pausedUntil;

    /**
     * This is null whenever detection is off. Readers copy it into a local first, so a concurrent
     * stopEngine cannot null it between the check and the call.
     */
    private volatile CrystalEngine engine;

    /**
     * Holds the ticket of the repeating reconcile task, and is present only between start and
     * stop.
     */
    private Optional<TaskTicket> check = Optional.empty();

    public CrystalAssembly(CoreServices core, ViewedBodies bodies) {
        this(core, bodies, CrystalEngine::new);
    }

    public CrystalAssembly(CoreServices core, ViewedBodies bodies, EngineFactory factory) {
        this.core = Objects.requireNonNull(core, "core");
        this.bodies = Objects.requireNonNull(bodies, "bodies");
        this.factory = Objects.requireNonNull(factory, "factory");
        // The fields are seeded from the current config, so wanted() gives a real answer before
        // the first ConfigApplied event arrives.
        EffectiveConfig initial = core.config().get();
        this.settings = initial.crystal();
        this.detectionEnabled = initial.detection().enabled();
        Function<byte[], CompletableFuture<FlareReply>> backend = body -> core.backend().scoreFlare(body);
        // The score lookup reads the settings field on every call, so a config change reaches the
        // scorer without rebuilding it.
        this.scorer = new CrystalScorer(
                backend,
                kind -> settings.scores(kind),
                new CrystalScorer.Outlet() {
                    @Override
                    public void verdict(CrystalVerdict verdict) {
                        core.bus().publish(verdict);
                    }

                    @Override
                    public void disabled(int status, String code, long pauseMillis) {
                        CrystalAssembly.this.pause(status, code, pauseMillis);
                    }
                },
                core.buildVersion(),
                () -> core.clock().wallMillis(PAUSE_CLOCK));
        // The preset name is supplied lazily, so the scorer gets the value from the config in
        // force at the moment it asks.
        scorer.presetName(() -> core.config().get().core().preset().bodyValue());
    }

    @Override
    public String name() {
        return "crystal";
    }

    @Override
    public void start() {
        subscriptions.add(core.bus().subscribe(ConfigApplied.class, this::configApplied));
        subscriptions.add(core.bus().subscribe(ServerTick.class, tick -> {
            CrystalEngine current = engine;
            if (current != null) current.serverTick();
        }));
        subscriptions.add(core.bus().subscribe(PlayerTick.class, tick -> {
            CrystalEngine current = engine;
            if (current != null) current.playerTick(tick.player());
        }));
        check = Optional.of(core.scheduler().submit(TaskLane.MAIN, TaskTiming.repeating(CHECK_TICKS, CHECK_TICKS),
                this::reconcile));
        // Runs once at once, so detection does not wait a full CHECK_TICKS period after start.
        reconcile();
    }

    @Override
    public void stop() {
        // The check and the subscriptions are cancelled first, so those sources stop driving
        // reconcile before the engine is torn down.
        check.ifPresent(TaskTicket::cancel);
        check = Optional.empty();
        subscriptions.forEach(Subscription::cancel);
        subscriptions.clear();
        stopEngine("plugin_disable");
    }

    private void configApplied(ConfigApplied applied) {
        settings = applied.current().crystal();
        detectionEnabled = applied.current().detection().enabled();
        // The reconcile is queued on the MAIN lane rather than run inline, so starting and
        // stopping the engine happen from that lane's task.
        core.scheduler().submit(TaskLane.MAIN, TaskTiming.immediately(), this::reconcile);
    }

    /**
     * All four conditions must hold. For example, with pausedUntil at 1000, this is false at time
     * 999 and true again at time 1000.
     */
    boolean wanted() {
        return detectionEnabled
                && settings.anyKindOn()
                && core.clock().wallMillis(PAUSE_CLOCK) >= pausedUntil
                && core.host().plugin().isPresent();
    }

    /**
     * Synchronized with stopEngine, so concurrent callers cannot both create an engine. It acts
     * only on a mismatch: it creates an engine if one is wanted and none exists, or stops the
     * engine if one exists but is not wanted. Otherwise repeated calls change nothing.
     */
    synchronized void reconcile() {
        boolean want = wanted();
        if (want && engine == null) {
            Plugin plugin = core.host().plugin().orElseThrow();
            // The hooks read settings and core services on each call, so the world filter and
            // bypass follow config and standing changes without restarting the engine.
            CrystalEngine created = factory.create(plugin, core.platform().folia(), scorer, new CrystalEngine.Hooks() {
                @Override
                public boolean worldAllowed(String world) {
                    return settings.worlds().allows(world);
                }

                @Override
                public boolean placeAllowed(UUID player) {
                    return !core.regions().lastKnownCrystal(player);
                }

                @Override
                public boolean bypass(UUID player) {
                    return core.standings().standing(player).bypass();
                }
            }, core.packets(), bodies);
            // The engine field is set only after start returns. On a RuntimeException or
            // LinkageError, the partly started engine is stopped and the field stays null, so the
            // next reconcile tries again.
            try {
                created.start();
                engine = created;
                core.log().info(LogTopic.DETECTION, "[Flare] crystal detection is on (test mode)");
            } catch (RuntimeException | LinkageError failure) {
                core.log().warn(LogTopic.DETECTION, "[Flare] crystal detection could not start: " + failure);
                created.stop();
            }
        } else if (!want && engine != null) {
            stopEngine("module_off");
        }
    }

    /**
     * The field is cleared before stop, so tick handlers stop forwarding at once. The log line is
     * written only when an engine was running, so a second call does nothing.
     */
    private synchronized void stopEngine(String reason) {
        CrystalEngine current = engine;
        engine = null;
        if (current != null) {
            current.stop();
            core.log().info(LogTopic.DETECTION, "[Flare] crystal detection is off (" + reason + ")");
        }
    }

    /**
     * The scorer calls this when the backend refuses to score. The pause end is reset from now
     * rather than extended, so a later call with a smaller value shortens it. The minutes are
     * floored, so 90000 ms prints as 1 min. The queued reconcile then stops the engine, because
     * wanted() turns false.
     */
    void pause(int status, String code, long millis) {
        pausedUntil = core.clock().wallMillis(PAUSE_CLOCK) + millis;
        core.log().warn(LogTopic.DETECTION, "[Flare] the backend refused crystal scoring (HTTP " + status
                + (code == null || code.isEmpty() ? "" : " " + code) + "), paused for " + (millis / 60_000L) + " min");
        core.scheduler().submit(TaskLane.MAIN, TaskTiming.immediately(), this::reconcile);
    }

    public Optional<CrystalEngine> engine() {
        return Optional.ofNullable(engine);
    }

    public CrystalScorer scorer() {
        return scorer;
    }

    /**
     * paused_ms_left is clamped to zero once the pause is over, and the engine entry appears only
     * while an engine exists.
     */
    public Map<String, Object> stats() {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("wanted", wanted());
        map.put("paused_ms_left", Math.max(0L, pausedUntil - core.clock().wallMillis(PAUSE_CLOCK)));
        map.put("scorer", scorer.stats());
        CrystalEngine current = engine;
        if (current != null) map.put("engine", current.stats());
        return map;
    }

    /**
     * Builds engines for reconcile; the two-argument constructor uses CrystalEngine's own
     * constructor here.
     */
    public interface EngineFactory {
        CrystalEngine create(Plugin plugin, boolean folia, CrystalScorer scorer, CrystalEngine.Hooks hooks,
                             PacketLayer packets, ViewedBodies bodies);
    }
}

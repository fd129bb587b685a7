/*
 * Builds and owns the crystal capture pipeline: a shared sighting store, the session manager with
 * its background worker and grid hook, a ping tap, two gates and the Bukkit and packet listeners
 * that feed them. start registers the listeners and starts the worker and ping tap; stop undoes
 * this and ends every session. On a regular server, serverTick passes all online players through
 * CombatGate once per tick. On Folia, playerTick handles one player at a time through RegionGate.
 * Both paths then start or stop sessions and add the tick's cost to the totals that stats reports.
 */
package italy.mlsac.net.crystal.live;

import italy.mlsac.net.crystal.events.EventPacketListener;
import italy.mlsac.net.crystal.events.ServerEventListener;
import italy.mlsac.net.crystal.grid.TickGrid;
import italy.mlsac.net.crystal.listen.PlayerListener;
import italy.mlsac.net.crystal.listen.RotationListener;
import italy.mlsac.net.crystal.listen.TeleportListener;
import italy.mlsac.net.crystal.score.CrystalScorer;
import italy.mlsac.net.crystal.session.CombatGate;
import italy.mlsac.net.crystal.session.CrystalSessions;
import italy.mlsac.net.crystal.session.FlareWorker;
import italy.mlsac.net.crystal.session.RegionGate;
import italy.mlsac.net.detection.ViewedBodies;
import italy.mlsac.net.libs.packetevents.api.PacketEvents;
import italy.mlsac.net.libs.packetevents.api.PacketEventsAPI;
import italy.mlsac.net.libs.packetevents.api.event.PacketListenerCommon;
import italy.mlsac.net.packet.PacketLayer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.Plugin;

public final class CrystalEngine {

    /**
     * Radius passed to both gates, together with the idle time and item list below.
     */
    public static final double GATE_RADIUS = 32.0;

    /**
     * 75,000,000,000 ns, that is 75 seconds, measured against the System.nanoTime readings given
     * to the gates.
     */
    public static final long GATE_IDLE_NANOS = 75_000_000_000L;

    public static final List<String> GATE_ITEMS = List.of("end_crystal", "respawn_anchor");

    /**
     * How long stop waits for the worker before logging that it did not stop in time.
     */
    public static final long SHUTDOWN_WAIT_MILLIS = 2_000L;

    /**
     * Server-side policy supplied by the caller: worldAllowed and placeAllowed are handed to the
     * gates on each tick, and bypass is checked just before a session starts.
     */
    public interface Hooks {
        boolean worldAllowed(String world);

        /**
         * Allows every player by default, so a caller may implement only the world and bypass
         * checks.
         */
        default boolean placeAllowed(UUID player) {
            return true;
        }

        boolean bypass(UUID player);
    }

    private final Plugin plugin;
    private final Logger logger;
    private final boolean folia;
    private final Hooks hooks;

    private final CrystalSightings crystals = new CrystalSightings();
    private final PingTap pings;
    private final CrystalSessions sessions;
    private final FlareWorker worker;
    private final CombatGate gate;
    private final RegionGate regionGate;
    private final List<Listener> bukkitListeners = new ArrayList<>();
    private final List<PacketListenerCommon> packetListeners = new ArrayList<>();
    private final RotationListener rotation;

    /**
     * Builds the packet listener list on each start. The sighting store and rotation listener are
     * the same instances every time, while a new EventPacketListener is created for each start.
     */
    private final Supplier<List<PacketListenerCommon>> packetFactory;

    private final Predicate<String> worldAllowed;

    /**
     * Volatile because serverTick and playerTick read it without taking the lock that start and
     * stop hold.
     */
    private volatile boolean running;

    /**
     * 4096 slots; the power-of-two length lets record choose a slot with a bit mask instead of a
     * modulo.
     */
    private final long[] tickCosts = new long[1 << 12];
    /**
     * tickCount and tickNanos are only touched inside the synchronized record and stats.
     */
    private long tickCount;
    private long tickNanos;

    public CrystalEngine(Plugin plugin, boolean folia, CrystalScorer scorer,
                         Hooks hooks, PacketLayer packets, ViewedBodies bodies) {
        this.plugin = plugin;
        this.logger = plugin.getLogger();
        this.folia = folia;
        this.hooks = hooks;
        this.worldAllowed = hooks::worldAllowed;

        // Sessions come first: the ping tap is built around them, and the worker and grid hook are
        // attached to them before any listener exists.
        this.sessions = new CrystalSessions(logger, bodies, crystals);
        this.pings = new PingTap(packets, sessions, bodies, System::nanoTime);
        this.worker = new FlareWorker(logger, FlareWorker.DEFAULT_CAPACITY);
        sessions.setWorker(worker);
        sessions.setGridHook(scorer, TickGrid.DEFAULT_CAPACITY);
        this.gate = new CombatGate(GATE_RADIUS, GATE_IDLE_NANOS, GATE_ITEMS);
        this.regionGate = new RegionGate(GATE_RADIUS, GATE_IDLE_NANOS, GATE_ITEMS);

        this.rotation = new RotationListener(sessions);
        this.packetFactory = () -> List.of(
                crystals,
                new EventPacketListener(sessions, crystals, bodies, logger),
                rotation);

    }

    public PingTap pings() {
        return pings;
    }

    public CrystalSessions sessions() {
        return sessions;
    }

    public CrystalSightings crystals() {
        return crystals;
    }

    public synchronized void start() {
        // Repeated calls while running do nothing; the worker starts before any listener can
        // deliver events.
        if (running) return;
        worker.start();

        bukkitListeners.add(new PlayerListener(sessions, crystals, rotation));
        bukkitListeners.add(new TeleportListener(sessions));
        bukkitListeners.add(new ServerEventListener(sessions));
        bukkitListeners.add(new GateQuitListener(this));
        // A listener whose registration throws is logged and skipped, so the remaining Bukkit
        // listeners still register.
        for (Listener listener : bukkitListeners) {
            try {
                Bukkit.getPluginManager().registerEvents(listener, plugin);
            } catch (RuntimeException | LinkageError failure) {
                logger.warning("[Flare] a server event listener is off on this server: " + failure);
            }
        }

        PacketEventsAPI<?> api = PacketEvents.getAPI();
        // Packet listeners register after the Bukkit ones, and running is set only after the ping
        // tap has also started.
        packetListeners.addAll(packetFactory.get());
        for (PacketListenerCommon listener : packetListeners) {
            api.getEventManager().registerListener(listener);
        }

        pings.start();
        running = true;
    }

    public synchronized void stop() {
        if (!running) return;
        // Cleared first so that tick calls arriving during shutdown return early.
        running = false;

        for (Listener listener : bukkitListeners) HandlerList.unregisterAll(listener);
        bukkitListeners.clear();

        try {
            PacketEventsAPI<?> api = PacketEvents.getAPI();
            // Packet listeners are unregistered only while the packet API is still initialized.
            // Any failure is logged, and the list is cleared either way, so the next start
            // registers a fresh set.
            if (api != null && api.isInitialized()) {
                for (PacketListenerCommon listener : packetListeners) {
                    api.getEventManager().unregisterListener(listener);
                }
            }
        } catch (RuntimeException | LinkageError failure) {
            logger.warning("[Flare] packet listener shutdown: " + failure);
        }
        packetListeners.clear();

        // The ping tap and the sessions stop before the worker is shut down, and sightings are
        // forgotten last.
        pings.stop();
        sessions.stopAllSessions("module_off");
        if (!worker.shutdown(SHUTDOWN_WAIT_MILLIS)) {
            logger.warning("[Flare] worker did not stop in time");
        }
        crystals.forgetAll();
    }

    public boolean running() {
        return running;
    }

    public void serverTick() {
        // Only for non-Folia servers; on Folia the per-player playerTick path is used instead.
        if (!running || folia) return;
        tickOnline(Bukkit.getOnlinePlayers());
    }

    public void tickOnline(Collection<? extends Player> online) {
        // tickOnline does not check running itself; serverTick guards it. Each player's session
        // gets its server tick before the gate decides, and the gate sees one shared timestamp for
        // the whole batch.
        long t0 = System.nanoTime();

        for (Player player : online) sessions.onServerTick(player);

        CombatGate.Decision decision = gate.decide(online, sessions, System.nanoTime(),
                worldAllowed, hooks::placeAllowed);
        // Stops are applied before starts from the same decision.
        for (UUID id : decision.stop()) sessions.stopSession(id, "idle");
        for (Player player : decision.start()) startSession(player);

        record(System.nanoTime() - t0);
    }

    public void playerTick(UUID id) {
        // Only on Folia; a player who is no longer online is skipped.
        if (!running || !folia) return;
        Player player = Bukkit.getPlayer(id);
        if (player == null) return;

        long t0 = System.nanoTime();

        sessions.onServerTick(player);
        // RegionGate decides for this player alone, given the current session or null when there
        // is none; any other result leaves things as they are.
        switch (regionGate.decideOne(player, sessions.getSession(id), System.nanoTime(),
                worldAllowed, hooks::placeAllowed)) {
            case START -> startSession(player);
            case STOP -> sessions.stopSession(id, "idle");
            default -> {
            }
        }
        record(System.nanoTime() - t0);
    }

    /**
     * Drops RegionGate state for a leaving player; called from GateQuitListener.
     */
    void quit(UUID id) {
        regionGate.forget(id);
    }

    private void startSession(Player player) {
        // Bypassed players never get a session. A start failure is logged rather than thrown, so
        // one player cannot break the tick loop for the others.
        if (hooks.bypass(player.getUniqueId())) return;
        try {
            sessions.startSession(player);
        } catch (RuntimeException failure) {
            logger.warning("[Flare] could not start crystal capture for "
                    + player.getName() + ": " + failure);
        }
    }

    // Keeps the latest tick costs in a ring buffer alongside running totals.
    private synchronized void record(long nanos) {
        // Example: on the 4097th call tickCount is 4096, and 4096 & 4095 is 0, so the oldest slot
        // is overwritten.
        tickCosts[(int) (tickCount & (tickCosts.length - 1))] = nanos;
        tickCount++;
        tickNanos += nanos;
    }

    public synchronized Map<String, Object> stats() {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("running", running);
        m.put("folia", folia);
        m.put("sessions", sessions.getActiveSessionCount());
        m.put("tick_calls", tickCount);
        // Average tick cost in microseconds: three calls totalling 6,000,000 ns give 2000.0. With
        // no calls yet it reports 0.0 instead of dividing by zero.
        m.put("tick_avg_us", tickCount == 0 ? 0.0 : tickNanos / 1000.0 / tickCount);
        m.put("gate", gate.stats());
        m.put("main_thread", sessions.mainThreadStats());
        return m;
    }

    /**
     * Registered by start alongside the other Bukkit listeners, so RegionGate state does not
     * outlive the player.
     */
    static final class GateQuitListener implements Listener {

        private final CrystalEngine engine;

        GateQuitListener(CrystalEngine engine) {
            this.engine = engine;
        }

        @EventHandler(priority = EventPriority.MONITOR)
        public void onQuit(PlayerQuitEvent event) {
            engine.quit(event.getPlayer().getUniqueId());
        }
    }
}

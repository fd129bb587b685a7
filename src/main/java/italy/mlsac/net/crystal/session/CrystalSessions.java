package italy.mlsac.net.crystal.session;

import italy.mlsac.net.crystal.events.EnrichJob;
import italy.mlsac.net.crystal.events.Enricher;
import italy.mlsac.net.crystal.events.EventRecorder;
import italy.mlsac.net.crystal.events.EventRow;
import italy.mlsac.net.crystal.events.PlayerFacts;
import italy.mlsac.net.crystal.features.FeatureConfig;
import italy.mlsac.net.crystal.live.CrystalSightings;
import italy.mlsac.net.crystal.windows.WindowConfig;
import italy.mlsac.net.crystal.world.BlockCache;
import italy.mlsac.net.crystal.world.BukkitChunks;
import italy.mlsac.net.detection.ViewedBodies;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.entity.Player;

/**
 * Owns the live crystal sessions. The server thread captures per-tick
 * player snapshots and chunk grabs here; the session work itself runs on
 * the {@link FlareWorker}. Ticks of players without a session are skipped
 * unless some session's viewed players include them.
 */
public class CrystalSessions {

    // stopSession reason strings.
    public static final String REASON_QUIT = "quit";
    public static final String REASON_DISABLE = "plugin_disable";
    public static final String REASON_OFF = "module_off";
    // The first marker written into every session's transcript.
    public static final String AUTO_START = "session_start UNLABELED shadow";

    private final Map<UUID, CrystalSession> activeSessions = new ConcurrentHashMap<>();
    private final BlockCache blockCache = new BlockCache();

    // Session work runs through {@link #worker}; chunk grabs stay on the
    // server thread through {@link #chunkGrabber}.
    private volatile FlareWorker worker = FlareWorker.INLINE;
    private volatile ChunkGrabber chunkGrabber = BukkitChunks::grab;
    private volatile java.util.function.LongSupplier clock = System::nanoTime;
    // Main thread cost of ticks that belong to a session.
    private final java.util.concurrent.atomic.AtomicLong recordedTicks = new java.util.concurrent.atomic.AtomicLong();
    private final java.util.concurrent.atomic.AtomicLong recordedNs = new java.util.concurrent.atomic.AtomicLong();
    private volatile long recordedMaxNs;
    // Ticks of players without a session that still got a snapshot.
    private final java.util.concurrent.atomic.AtomicLong otherTicks = new java.util.concurrent.atomic.AtomicLong();
    private final java.util.concurrent.atomic.AtomicLong otherNs = new java.util.concurrent.atomic.AtomicLong();
    // Ticks the relevance gate threw away before capture.
    private final java.util.concurrent.atomic.AtomicLong skippedTicks = new java.util.concurrent.atomic.AtomicLong();
    private final java.util.concurrent.atomic.AtomicLong grabs = new java.util.concurrent.atomic.AtomicLong();
    private final java.util.concurrent.atomic.AtomicLong workerDropped = new java.util.concurrent.atomic.AtomicLong();
    private final java.util.concurrent.atomic.AtomicLong started = new java.util.concurrent.atomic.AtomicLong();
    private long evictCounter;

    /** Seam over Bukkit's chunk capture, so the rest is testable without a
     * server running. */
    @FunctionalInterface
    public interface ChunkGrabber {
        BlockCache.Grab grab(org.bukkit.World world, int cx, int cz);
    }

    // Latest snapshot per player; the previous one is used for discontinuity
    // detection.
    private final Map<UUID, PlayerSnapshot> playerSnapshots = new ConcurrentHashMap<>();

    private final java.util.logging.Logger logger;

    /**
     * Event settings for live sessions: the default block, player and near
     * radii, with the first setting zeroed.
     */
    public static final EventRecorder.Settings LIVE_EVENTS = new EventRecorder.Settings(
            0,
            EventRecorder.Settings.DEFAULTS.blockRadius(),
            EventRecorder.Settings.DEFAULTS.playerRadius(),
            EventRecorder.Settings.DEFAULTS.nearRadius());

    private final ViewedBodies bodies;
    private final CrystalSightings crystals;
    // Grid hook and its capacity, handed to every session started after
    // they are set.
    private volatile CrystalSession.GridHook gridHook;
    private volatile int gridCapacity;
    private volatile italy.mlsac.net.crystal.events.EventRecorder.Settings eventSettings = LIVE_EVENTS;
    // Always pinned to RECORD mode.
    private volatile WindowConfig windowConfig = WindowConfig.DEFAULTS.withMode(WindowConfig.Mode.RECORD);
    // Handed to each new session at start.
    private volatile FeatureConfig featureConfig = FeatureConfig.DEFAULTS;

    public CrystalSessions(java.util.logging.Logger logger, ViewedBodies bodies, CrystalSightings crystals) {
        this.logger = logger;
        this.bodies = bodies;
        this.crystals = crystals;
    }

    /** Set the grid hook and capacity used by sessions started from now on. */
    public void setGridHook(CrystalSession.GridHook hook, int capacity) {
        this.gridHook = hook;
        this.gridCapacity = capacity;
    }

    /** Apply event-recording settings; they take effect from the next session. */
    public void setEventSettings(italy.mlsac.net.crystal.events.EventRecorder.Settings settings) {
        // A null argument keeps the current settings.
        if (settings != null) this.eventSettings = settings;
    }

    public italy.mlsac.net.crystal.events.EventRecorder.Settings eventSettings() {
        return eventSettings;
    }

    /** The windowed recording's settings. The mode is always forced to RECORD. */
    public void setWindowConfig(WindowConfig config) {
        if (config != null) this.windowConfig = config.withMode(WindowConfig.Mode.RECORD);
    }

    /** The per-feature switches and thresholds. */
    public void setFeatureConfig(FeatureConfig config) {
        if (config != null) this.featureConfig = config;
    }

    public CrystalSightings crystals() {
        return crystals;
    }

    /**
     * Start a session for a player, seeded with the players and crystals the
     * player already has in view. Returns false when the player already has
     * a session.
     */
    public synchronized boolean startSession(Player player) {
        UUID playerId = player.getUniqueId();
        if (activeSessions.containsKey(playerId)) return false;
        // The session copies the current settings, hook and capacity here. Later setter calls do
        // not reach sessions that are already running.
        CrystalSession session = new CrystalSession(
                playerId, player.getName(), clock.getAsLong(),
                eventSettings, windowConfig, featureConfig, gridHook, gridCapacity);
        italy.mlsac.net.crystal.events.EventRecorder events = session.events();
        try {
            events.setSelf(player.getEntityId());
        } catch (RuntimeException e) {
            // Ignored; the server tick sets the entity id again.
        }
        // Roster seed: kind 2 for viewed players, 1 for crystals, then position.
        Map<Integer, double[]> seed = new HashMap<>();
        bodies.acknowledgedPlayers(playerId).ifPresent(players ->
                players.forEach((id, at) -> seed.put(id, new double[]{2, at[0], at[1], at[2]})));
        crystals.crystals(playerId).forEach((id, at) ->
                seed.put(id, new double[]{1, at[0], at[1], at[2]}));
        if (!seed.isEmpty()) events.seedRoster(seed);
        events.marker("system", AUTO_START, "", clock.getAsLong());
        // The session becomes visible to the tick path only after its roster seed and start marker
        // are written.
        activeSessions.put(playerId, session);
        started.incrementAndGet();
        return true;
    }

    /** Player left: stop their session, if any, and drop their snapshot. */
    public void handlePlayerQuit(UUID playerId) {
        if (activeSessions.containsKey(playerId)) {
            stopSession(playerId, REASON_QUIT);
        }
        // The snapshot is removed even when there was no session, since players without a session
        // also get snapshots.
        playerSnapshots.remove(playerId);
    }

    /**
     * Remove the session at once and close it on the worker, behind the
     * session's already queued ticks.
     */
    public synchronized void stopSession(UUID playerId, String reason) {
        CrystalSession session = activeSessions.remove(playerId);
        if (session == null) return;
        relevantBy.remove(playerId);
        // When no relevant sets remain, the union would be empty and would skip every player
        // without a session. Marking it off opens the gate instead.
        if (relevantBy.isEmpty()) relevantOff = true;
        relevantDirty = true;
        // The close goes through call, not submit. It runs after this session's ticks already
        // queued and is never dropped by the capacity limit. The returned future is not waited on.
        worker.call(() -> { session.close(reason); return null; });
    }

    /** Stop every active session and forget all snapshots. */
    public synchronized void stopAllSessions(String reason) {
        // The sessions are copied first because stopSession removes entries from the map being
        // walked.
        for (CrystalSession session : activeSessions.values().toArray(new CrystalSession[0])) {
            stopSession(session.getUuid(), reason);
        }
        playerSnapshots.clear();
    }

    public boolean hasActiveSession(UUID playerId) {
        return activeSessions.containsKey(playerId);
    }

    public boolean noSessions() {
        return activeSessions.isEmpty();
    }

    public CrystalSession getSession(UUID playerId) {
        return activeSessions.get(playerId);
    }

    public Collection<CrystalSession> getActiveSessions() {
        return Collections.unmodifiableCollection(activeSessions.values());
    }

    public int getActiveSessionCount() {
        return activeSessions.size();
    }

    /** Total sessions started. */
    public long sessionsStarted() {
        return started.get();
    }

    /** Drop the previous snapshot so the next tick does not compare across the teleport. */
    public void onTeleport(Player player) {
        playerSnapshots.remove(player.getUniqueId());
    }

    public void onClientTickEnd(Player player, long nanos) {
        CrystalSession session = activeSessions.get(player.getUniqueId());
        if (session != null) session.onTickEnd(nanos);
    }

    public void onTeleportConfirm(Player player) {
        CrystalSession session = activeSessions.get(player.getUniqueId());
        if (session != null) session.onTeleportConfirm();
    }

    /** True while the player has an active session. */
    public boolean needsMovementEvents(Player player) {
        return activeSessions.containsKey(player.getUniqueId());
    }

    public void onMovement(Player player, Movement movement) {
        CrystalSession session = activeSessions.get(player.getUniqueId());
        // The snapshot passed here may be null after a teleport or discontinuity.
        if (session != null) session.processMovement(movement, playerSnapshots.get(player.getUniqueId()));
    }

    /**
     * Called once per server tick per player. Captures the snapshot and any
     * needed chunk on this thread and hands the rest to the worker.
     */
    public void onServerTick(Player player) {
        // No sessions, nothing to do; checked before the timed region.
        if (activeSessions.isEmpty()) return;
        // The cost timer always uses System.nanoTime. t0 comes from the settable clock, so a test
        // clock cannot distort the cost statistics.
        long start = System.nanoTime();
        long t0 = clock.getAsLong();
        UUID playerId = player.getUniqueId();

        // A player without a session is only captured if some session's
        // view includes them, or the gate is open.
        CrystalSession owned = activeSessions.get(playerId);
        if (owned == null) {
            Set<Integer> rel = relevant();
            // The relevant sets hold entity ids taken from the viewed players, so the gate
            // compares the entity id and not the UUID. A null set means the gate is open.
            if (rel != null && !rel.contains(player.getEntityId())) {
                skippedTicks.incrementAndGet();
                return;
            }
        }

        PlayerSnapshot captured = PlayerSnapshot.capture(player, t0, false);
        // The map keeps the new snapshot, and the one it replaces becomes the baseline for
        // discontinuity checks. Players without a session are stored too, so that sessions can
        // emit rows for them.
        PlayerSnapshot previous = playerSnapshots.put(playerId, captured);
        if (owned == null) {
            otherTicks.incrementAndGet();
            otherNs.addAndGet(System.nanoTime() - start);
            return;
        }
        // The second argument is true only while the recorder's mirror is unseeded.
        // serverTickEvents seeds the mirror once from the inventory captured here.
        TickFacts facts = TickFacts.capture(player, !owned.events().mirrorSeeded());

        // Grab the chunk the block cache wants next. The grab stays on this
        // thread; a failed or missing grab releases the pending mark.
        italy.mlsac.net.crystal.world.BlockCache.Grab grab = null;
        if (captured.worldId() != null) {
            // The position is floored before the cast so negative fractions land in the right
            // block. For example, x = -0.5 floors to -1, and -1 >> 4 gives chunk -1, while a plain
            // cast would give 0. The arithmetic shift then divides by 16, rounding down: -17 >> 4
            // = -2.
            int pcx = (int) Math.floor(captured.x()) >> 4;
            int pcz = (int) Math.floor(captured.z()) >> 4;
            // A non-null plan carries the wanted chunk's x and z in its first two slots.
            long[] want = blockCache.plan(captured.worldId(), pcx, pcz, t0);
            if (want != null) {
                int cx = (int) want[0], cz = (int) want[1];
                // The chunk is marked pending before the grab, and every path that does not end in
                // install must call abort for the same chunk. Otherwise the chunk stays pending.
                blockCache.begin(captured.worldId(), cx, cz);
                try {
                    grab = chunkGrabber.grab(player.getWorld(), cx, cz);
                } catch (RuntimeException | LinkageError warmup) {
                    grab = null;
                }
                if (grab == null) blockCache.abort(captured.worldId(), cx, cz);
                else grabs.incrementAndGet();
            }
        }
        // This is an effectively final copy, so the lambda below can capture it.
        final italy.mlsac.net.crystal.world.BlockCache.Grab chunk = grab;

        // With the INLINE worker, or one not yet started, tickWork runs right here on the server
        // thread, and its cost is counted in dt below.
        if (!worker.submit(() -> tickWork(playerId, owned, captured, previous, facts, chunk, t0))) {
            // Worker queue full: the tick is lost and the grabbed chunk's
            // pending mark is released.
            workerDropped.incrementAndGet();
            if (chunk != null) blockCache.abort(captured.worldId(), chunk.cx(), chunk.cz());
        }
        long dt = System.nanoTime() - start;
        recordedTicks.incrementAndGet(); recordedNs.addAndGet(dt);
        if (dt > recordedMaxNs) recordedMaxNs = dt;
    }

    /**
     * The worker's half of one tick: install the grab, record the tick's
     * events, refresh the block cache and evict every 256 ticks, then update
     * this player's relevant set.
     */
    private void tickWork(UUID playerId, CrystalSession session, PlayerSnapshot snapshot,
                          PlayerSnapshot previousForDiscontinuity, TickFacts facts,
                          italy.mlsac.net.crystal.world.BlockCache.Grab chunk, long now) {
        // The grab is installed before the closed check so a chunk grabbed for a session that has
        // since closed still lands in the cache and leaves its pending state.
        if (chunk != null) blockCache.install(chunk, now);
        // The session was closed after this tick was queued.
        if (session.isClosed()) return;
        // A null previous snapshot means it was dropped on quit, teleport or discontinuity, so
        // nothing is compared. A change of world or of alive state counts as a break.
        if (previousForDiscontinuity != null
                && (!previousForDiscontinuity.worldId().equals(snapshot.worldId())
                || previousForDiscontinuity.alive() != snapshot.alive())) {
            session.onDiscontinuity();
        }
        session.onServerTick();
        serverTickEvents(playerId, session, snapshot, facts, now);
        session.pumpWindows();
        if (snapshot.worldId() != null) {
            blockCache.touch(snapshot.worldId(), (int) Math.floor(snapshot.x()) >> 4, (int) Math.floor(snapshot.z()) >> 4, now);
            // The counter is shared by all sessions, so eviction runs once per 256 worker ticks
            // overall, not once per 256 ticks for each player.
            if (((++evictCounter) & 0xff) == 0) blockCache.evict(now);
        }
        // A session stopped while this tick was queued must not put its relevant set back.
        synchronized (this) {
            if (activeSessions.get(playerId) == session) updateRelevant(playerId, snapshot);
        }
    }

    /**
     * Rebuild this player's relevant set: the viewed players within the
     * player radius plus {@link #RELEVANT_MARGIN}.
     */
    private void updateRelevant(UUID playerId, PlayerSnapshot self) {
        Map<Integer, double[]> seen = bodies.acknowledgedPlayers(playerId).orElse(null);
        if (seen == null) {
            // Nothing known about this player's view: open the gate fully.
            relevantBy.remove(playerId);
            relevantOff = true;
            relevantDirty = true;
            return;
        }
        // For example, a player radius of 16 gives 24, which is compared squared against 576.
        double radius = eventSettings.playerRadius() + RELEVANT_MARGIN;
        double r2 = radius * radius;
        Set<Integer> near = new HashSet<>();
        seen.forEach((id, at) -> {
            double dx = at[0] - self.x(), dy = at[1] - self.y(), dz = at[2] - self.z();
            // Squared distances are compared, so no square root is taken for each viewed player.
            if (dx * dx + dy * dy + dz * dz <= r2) near.add(id);
        });
        relevantBy.put(playerId, near);
        relevantOff = false;
        relevantDirty = true;
    }

    /** What the gate checks: the union of every session's relevant set. Null
     * means the gate is open. */
    private volatile Set<Integer> relevant;
    /** Each session player's own relevant set. */
    private final Map<UUID, Set<Integer>> relevantBy = new ConcurrentHashMap<>();
    private volatile boolean relevantDirty;

    /** Set when the union should be null, i.e. the gate open. */
    private volatile boolean relevantOff;

    Set<Integer> relevant() {
        // Readers take the cached union without locking. Only a dirty flag sends them into the
        // synchronized rebuild.
        return relevantDirty ? rebuildRelevant() : relevant;
    }

    private synchronized Set<Integer> rebuildRelevant() {
        if (relevantDirty) {
            // The flag is cleared before the union is built. A set changed during the rebuild
            // marks it dirty again, so the next read rebuilds once more.
            relevantDirty = false;
            if (relevantOff) {
                relevant = null;
            } else {
                Set<Integer> all = new HashSet<>();
                for (Set<Integer> s : relevantBy.values()) all.addAll(s);
                relevant = all;
            }
        }
        return relevant;
    }

    /** Extra distance added to the player radius for the relevant sets. */
    public static final double RELEVANT_MARGIN = 8.0;
    /** Other players' snapshots older than this are ignored. */
    public static final long STALE_SNAPSHOT_NS = 5000000000L;

    /**
     * A block change seen by a player, folded into the block cache under
     * that player's current world. Ignored when the player has no snapshot.
     */
    public void onBlockChange(UUID viewerId, int x, int y, int z, String key, boolean solid, int charges) {
        PlayerSnapshot snap = playerSnapshots.get(viewerId);
        if (snap != null) {
            blockCache.update(snap.worldId(), x, y, z, italy.mlsac.net.crystal.world.BlockShapes.of(key, solid, charges));
        }
    }

    public italy.mlsac.net.crystal.world.BlockCache blockCache() {
        return blockCache;
    }

    /** Swap the worker; null reverts to {@link FlareWorker#INLINE}. */
    public void setWorker(FlareWorker worker) {
        this.worker = worker == null ? FlareWorker.INLINE : worker;
    }

    public FlareWorker worker() {
        return worker;
    }

    /** The clock event rows are stamped with; null reverts to {@link System#nanoTime()}. */
    public void setClock(java.util.function.LongSupplier clock) {
        this.clock = clock == null ? System::nanoTime : clock;
    }

    public void setChunkGrabber(ChunkGrabber grabber) {
        if (grabber != null) this.chunkGrabber = grabber;
    }

    /** Main thread cost counters, together with worker and block cache stats. */
    public Map<String, Object> mainThreadStats() {
        Map<String, Object> m = new LinkedHashMap<>();
        long ticks = recordedTicks.get(), others = otherTicks.get();
        m.put("recorded_ticks", ticks);
        // For example, 3,000,000 ns over 1,000 ticks gives 3.0 µs. Zero ticks reports 0.0 instead
        // of dividing by zero.
        m.put("recorded_avg_us", ticks == 0 ? 0.0 : recordedNs.get() / 1000.0 / ticks);
        m.put("recorded_max_us", recordedMaxNs / 1000.0);
        m.put("nearby_ticks", others);
        m.put("nearby_avg_us", others == 0 ? 0.0 : otherNs.get() / 1000.0 / others);
        m.put("skipped_ticks", skippedTicks.get());
        m.put("chunk_grabs", grabs.get());
        m.put("worker_dropped", workerDropped.get());
        m.put("sessions_started", started.get());
        m.put("worker", worker.stats());
        m.put("block_cache", blockCache.stats());
        return m;
    }

    /**
     * One tick's event rows: the self row, rows for nearby players, the
     * focus on the nearest living player, and context rows for the jobs the
     * recorder has ready.
     */
    private void serverTickEvents(UUID playerId, CrystalSession session, PlayerSnapshot self, TickFacts facts, long now) {
        EventRecorder events = session.events();
        if (events.isClosed()) return;
        // A negative entity id leaves the self id already set on the recorder unchanged.
        if (facts.entityId() >= 0) events.setSelf(facts.entityId());
        if (!events.mirrorSeeded() && facts.inventory() != null) {
            PlayerFacts.Inventory inv = facts.inventory();
            events.seedMirror(inv.keys(), inv.counts(), inv.selected());
        }

        // With no view information, every row is emitted with seen_valid false.
        Map<Integer, double[]> seenPlayers = bodies.acknowledgedPlayers(playerId).orElse(Map.of());
        double radius = events.settings().playerRadius();
        List<Enricher.Enemy> enemies = new ArrayList<>();
        PlayerSnapshot nearest = null;
        double nearestDist = Double.POSITIVE_INFINITY;

        EventRow selfRow = playerRow(self, true, 0.0, null);
        try {
            selfRow.set("health", facts.health()).set("absorption", facts.absorption());
        } catch (RuntimeException | LinkageError e) {
            // The self row is emitted without health then.
        }
        events.emit(selfRow, now);

        for (PlayerSnapshot other : playerSnapshots.values()) {
            if (other == null || other.playerId().equals(self.playerId()) || !other.worldId().equals(self.worldId())) continue;
            // Another player's snapshot is skipped once it is more than five seconds older than
            // this player's.
            if (self.capturedNanos() - other.capturedNanos() > STALE_SNAPSHOT_NS) continue;
            double dx = other.x() - self.x(), dy = other.y() - self.y(), dz = other.z() - self.z();
            // The true distance is needed here because it is emitted in the row as well as
            // compared.
            double dist = Math.sqrt(dx * dx + dy * dy + dz * dz);
            if (dist > radius) continue;
            double[] seen = seenPlayers.get(other.entityId());
            events.emit(playerRow(other, false, dist, seen), now);
            // Living, non-spectator players count as enemies.
            if (other.alive() && other.gameMode() != 3) {
                enemies.add(new Enricher.Enemy(other.entityId(), other.x(), other.y(), other.z(),
                        other.width(), other.height(), seen != null,
                        seen == null ? 0.0 : seen[0], seen == null ? 0.0 : seen[1], seen == null ? 0.0 : seen[2]));
                // The focus goes to the nearest enemy, so dead players and spectators inside the
                // radius never take it.
                if (dist < nearestDist) { nearestDist = dist; nearest = other; }
            }
        }
        if (nearest != null) {
            events.setFocus(nearest.x(), nearest.y(), nearest.z());
        } else {
            // The focus is cleared on a tick with no enemy, so an old focus does not carry over.
            events.clearFocus();
        }

        List<EnrichJob> jobs = events.takeReady(false);
        if (jobs.isEmpty()) return;
        Enricher.Env env = new Enricher.Env(blockCache, self.worldId(), self.eyeHeight(), facts.blockReach(),
                self.reach(), facts.heldSlot(), facts.mainItem(), facts.offItem(), enemies);
        boolean combat = false;
        for (EnrichJob job : jobs) {
            // A failed job is logged and skipped; the rest still run.
            try {
                Enricher.Result result = Enricher.build(job, env);
                // Context rows are stamped with the clock at emit time, which is later than the
                // tick's own time.
                events.emit(result.row(), clock.getAsLong());
                // However many jobs are near a player, the session gets at most one combat action
                // per tick.
                combat |= result.nearPlayer();
            } catch (RuntimeException enrichError) {
                logger.fine("[Crystal] context row failed: " + enrichError);
            }
        }
        if (combat) session.onCombatAction();
    }

    private static italy.mlsac.net.crystal.events.EventRow playerRow(
            PlayerSnapshot p, boolean self, double dist, double[] seen) {
        italy.mlsac.net.crystal.events.EventRow row = italy.mlsac.net.crystal.events.EventTable.PLAYERS.row()
                .set("entity_id", p.entityId()).set("self", self)
                .set("x", p.x()).set("y", p.y()).set("z", p.z())
                .set("width", p.width()).set("height", p.height())
                .set("eye_height", p.eyeHeight()).set("sneaking", p.sneaking())
                .set("sprinting", p.sprinting()).set("riding", p.riding())
                .set("game_mode", p.gameMode()).set("alive", p.alive()).set("dist", dist)
                .set("seen_valid", seen != null);
        // The seen position columns are set only when the viewed position is known.
        if (seen != null) row.set("seen_x", seen[0]).set("seen_y", seen[1]).set("seen_z", seen[2]);
        return row;
    }

    /** Active sessions whose player stands in this world inside the given sphere. */
    public List<CrystalSession> sessionsNear(UUID world, double x, double y, double z, double radius) {
        List<CrystalSession> out = new ArrayList<>();
        for (CrystalSession session : activeSessions.values()) {
            PlayerSnapshot p = playerSnapshots.get(session.getUuid());
            // A null world matches nothing, so the list comes back empty.
            if (p == null || world == null || !world.equals(p.worldId())) continue;
            double dx = p.x() - x, dy = p.y() - y, dz = p.z() - z;
            if (dx * dx + dy * dy + dz * dz <= radius * radius) out.add(session);
        }
        return out;
    }

    /**
     * Write a marker into the player's live transcript at the current clock.
     * False when the player has no open session.
     */
    public boolean mark(UUID playerId, String source, String text, String operator) {
        CrystalSession session = activeSessions.get(playerId);
        // A session that is closing but still in the map takes no more markers.
        if (session == null || session.isClosed()) return false;
        session.events().marker(source, text, operator, clock.getAsLong());
        return true;
    }

    /** A "system" marker on the player's live transcript; no-op for a null player. */
    public void systemMarker(Player player, String text) {
        if (player != null) mark(player.getUniqueId(), "system", text, "");
    }

    /** Drop the player's snapshot and tell their session, if any, about the discontinuity. */
    public void onDiscontinuity(Player player) {
        playerSnapshots.remove(player.getUniqueId());
        CrystalSession session = activeSessions.get(player.getUniqueId());
        if (session != null) session.onDiscontinuity();
    }
}

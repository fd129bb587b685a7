/*
 * Ties one player's recording together. Movement and tick calls update the segment tracker, stamp
 * its current segment id on the event recorder and feed the recorder, whose tap offers events to
 * the window pipe. Each state-changing call holds the session lock and returns early once close()
 * has run, so nothing is recorded after the stop marker. The combat counter sits apart from this:
 * it is bumped without a closed check and read without the lock by CombatGate.
 */
package italy.mlsac.net.crystal.session;

import italy.mlsac.net.crystal.events.EventRecorder;
import italy.mlsac.net.crystal.features.FeatureConfig;
import italy.mlsac.net.crystal.grid.TickGrid;
import italy.mlsac.net.crystal.windows.Window;
import italy.mlsac.net.crystal.windows.WindowConfig;
import italy.mlsac.net.crystal.windows.WindowPipe;

import java.util.UUID;

/**
 * One player's Crystal recording: movement segments, the event recorder and
 * the window pipe fed by it.
 */
public final class CrystalSession {
    public static final int UNLABELED = -1;

    @FunctionalInterface
    public interface GridHook {
        void window(CrystalSession session, Window window, Object[] values,
                    TickGrid.Result grid);
    }

    private final UUID uuid;
    private final UUID sessionId;
    private final String playerName;
    private final long startNanos;
    private final Segments segments;
    private final EventRecorder events;
    private final WindowPipe windows;
    private boolean closed;
    /**
     * Volatile so combatActions() can read it without the lock while increments stay under it.
     */
    private volatile long combatActions;

    public CrystalSession(UUID uuid, String playerName, long startNanos,
                          EventRecorder.Settings eventSettings,
                          WindowConfig windowConfig,
                          FeatureConfig featureConfig,
                          GridHook gridHook, int gridCapacity) {
        this.uuid = uuid;
        // A fresh id for each session, so per-session state such as CombatGate's combat counts
        // never carries over between sessions of one player.
        this.sessionId = UUID.randomUUID();
        this.playerName = playerName;
        this.startNanos = startNanos;
        this.segments = new Segments(startNanos);
        this.events = new EventRecorder(startNanos, eventSettings);
        this.windows = new WindowPipe(
            windowConfig == null ? WindowConfig.DEFAULTS : windowConfig,
            featureConfig == null ? FeatureConfig.DEFAULTS : featureConfig);
        // Without a hook no grid is enabled; with one, each finished window is passed to the hook
        // together with this session.
        if (gridHook != null) {
            windows.runner().enableGrid(
                gridCapacity <= 0 ? TickGrid.DEFAULT_CAPACITY : gridCapacity, true,
                (w, values, grid) -> gridHook.window(this, w, values, grid));
        }
        // The tap is set only after the pipe and grid are configured, so each recorded event
        // reaches a ready pipe.
        events.setTap(windows::offer);
    }

    public WindowPipe windows() {
        return windows;
    }

    /** Runs pending window work unless the session is closed. */
    public synchronized void pumpWindows() {
        if (!closed) {
            windows.pump();
        }
    }

    public EventRecorder events() {
        return events;
    }

    public synchronized void processMovement(
        Movement movement,
        PlayerSnapshot self
    ) {
        if (closed) {
            return;
        }
        segments.onFlying(movement, self);
        // Set after onFlying so the movement event carries the segment that this movement may have
        // opened.
        events.setSegment(segments.segmentId());
        events.onMovement(movement, false);
    }

    public synchronized void onServerTick() {
        if (closed) {
            return;
        }
        // Here the recorder ticks first and the segment id is refreshed afterwards, unlike
        // onTickEnd.
        events.onServerTick();
        events.setSegment(segments.segmentId());
    }

    /** This player dealt an attack. */
    public synchronized void onCombatAction() {
        combatActions++;
    }

    /** Monotonic combat-action count, read by the combat gate. */
    public long combatActions() {
        return combatActions;
    }

    public synchronized void onDiscontinuity() {
        if (closed) {
            return;
        }
        segments.discontinuity();
        events.setSegment(segments.segmentId());
    }

    public synchronized void onTickEnd(long nowNanos) {
        if (closed) {
            return;
        }
        segments.onTickEnd(nowNanos);
        events.setSegment(segments.segmentId());
        // The segment tracker advances and stamps its id before the recorder handles the tick end.
        events.onTickEnd(nowNanos);
    }

    /** The client confirmed a teleport. */
    public synchronized void onTeleportConfirm() {
        if (closed) {
            return;
        }
        segments.onTeleportConfirm();
    }

    public synchronized boolean isClosed() {
        return closed;
    }

    /**
     * Closes the recording: writes a stop marker, closes the recorder and
     * finishes the window pipe. Later calls do nothing.
     */
    public synchronized void close(String reason) {
        if (closed) {
            return;
        }
        // The marker is written before the recorder closes, so it is the last recorded event.
        events.marker("system", "session_stop " + reason, "", System.nanoTime());
        events.close();
        windows.finish();
        closed = true;
    }

    public UUID getUuid() {
        return uuid;
    }

    public UUID getSessionId() {
        return sessionId;
    }

    public String getPlayerName() {
        return playerName;
    }

    public long getStartNanos() {
        return startNanos;
    }
}

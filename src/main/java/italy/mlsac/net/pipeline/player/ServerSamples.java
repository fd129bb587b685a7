package italy.mlsac.net.pipeline.player;

import italy.mlsac.net.pipeline.turn.PlayerTurn;
import italy.mlsac.net.pipeline.turn.TurnEpoch;
import italy.mlsac.net.pipeline.turn.TurnPart;

import java.util.ArrayList;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Per-player tracks plus a board snapshot that is rebuilt lazily when the revision has moved.
 */
public final class ServerSamples {

    private final ConcurrentHashMap<UUID, SampleTrack> tracks = new ConcurrentHashMap<>();
    // Bumps whenever the board's contents change; a new board is built when this moves.
    private final AtomicLong revision = new AtomicLong();
    private final AtomicReference<SampleBoard> board = new AtomicReference<>(SampleBoard.EMPTY);
    // Advanced whenever a player's track is forgotten.
    private final TurnEpoch epoch;

    // Place changes captured on the batching thread are deferred into a single revision bump at
    // endCaptureBatch(); changes from other threads bump the revision immediately.
    private volatile Thread batchingThread;
    /**
     * Plain field. It must be touched only by the batching thread, so begin and end have to run on
     * that thread.
     */
    private boolean batchMoved;

    public ServerSamples() {
        this(new TurnEpoch());
    }

    public ServerSamples(TurnEpoch epoch) {
        this.epoch = epoch;
    }

    public PlayerSample capture(PlayerSample sample) {
        return replace(trackOf(sample.player()), sample);
    }

    public PlayerSample capture(PlayerTurn turn, PlayerSample sample, int ping) {
        // Whatever the turn keeps under SAMPLE_TRACK must be a SampleTrack, or this cast fails.
        SampleTrack track = (SampleTrack) turn.part(TurnPart.SAMPLE_TRACK);
        if (track == null) {
            // resolve the track once and keep it on the turn for later captures
            track = trackOf(sample.player());
            turn.keep(TurnPart.SAMPLE_TRACK, track);
        }
        PlayerSample previous = replace(track, sample);
        track.storePing(ping);
        return previous;
    }

    // Map.get before computeIfAbsent, so a hit skips the compute path.
    private SampleTrack trackOf(UUID player) {
        SampleTrack existing = tracks.get(player);
        // On concurrent first captures, computeIfAbsent hands every caller the same track.
        return existing != null ? existing : tracks.computeIfAbsent(player, ServerSamples::freshTrack);
    }

    // Only a change of cell, world or entity number invalidates the published board.
    private PlayerSample replace(SampleTrack track, PlayerSample sample) {
        PlayerSample previous = track.replaceSample(sample);
        // A first capture (previous null) of a placeable sample always counts as a move.
        if (!WorldCells.samePlace(previous, sample)) {
            boardMoved();
        }
        return previous;
    }

    public void beginCaptureBatch() {
        batchingThread = Thread.currentThread();
        batchMoved = false;
    }

    public void endCaptureBatch() {
        batchingThread = null;
        if (batchMoved) {
            batchMoved = false;
            // One bump for the whole batch. Until then, board() can return a board built before
            // the batch's moves.
            revision.incrementAndGet();
        }
    }

    // Only updates an existing track; never creates one.
    public void storePing(UUID player, int milliseconds) {
        SampleTrack track = tracks.get(player);
        if (track != null) {
            track.storePing(milliseconds);
        }
    }

    public int serverPing(UUID player, int fallbackMilliseconds) {
        SampleTrack track = tracks.get(player);
        return track == null ? fallbackMilliseconds : track.pingOr(fallbackMilliseconds);
    }

    public PlayerSample current(UUID player) {
        SampleTrack track = tracks.get(player);
        return track == null ? null : track.sample();
    }

    public PositionHistory history(UUID player) {
        SampleTrack track = tracks.get(player);
        return track == null ? null : track.history();
    }

    public SampleBoard board() {
        SampleBoard live = board.get();
        // The revision is read before the tracks are copied. A change landing mid-build bumps past
        // it and forces a later rebuild.
        long current = revision.get();
        if (live.revision() == current) {
            return live;
        }
        SampleBoard built = SampleBoard.of(current, new ArrayList<>(tracks.values()));
        // Concurrent callers may each build. Keeping the higher revision stops an older build from
        // replacing a newer published board.
        SampleBoard keeper = board.accumulateAndGet(built,
                (previous, next) -> next.revision() > previous.revision() ? next : previous);
        // the published board wins when it is at least as new as this build, otherwise use this build
        return keeper.revision() >= current ? keeper : built;
    }

    /**
     * The track keeps its ping and history. The revision bumps even when no track exists.
     */
    public void removeSample(UUID player) {
        SampleTrack track = tracks.get(player);
        if (track != null) {
            track.dropSample();
        }
        revision.incrementAndGet();
    }

    // Drops the player's track entirely and advances the epoch.
    public void forget(UUID player) {
        // A PlayerTurn that cached this track keeps writing into it, but the track is in no later
        // board. The next capture without a turn creates a fresh track.
        tracks.remove(player);
        epoch.advance();
        revision.incrementAndGet();
    }

    public void clearSamplesAndHistories() {
        for (SampleTrack track : tracks.values()) {
            track.dropSampleAndHistory();
        }
        revision.incrementAndGet();
    }

    // On the batching thread the bump is deferred to endCaptureBatch(); elsewhere it happens at once.
    private void boardMoved() {
        if (Thread.currentThread() == batchingThread) {
            batchMoved = true;
        } else {
            revision.incrementAndGet();
        }
    }

    /**
     * Shaped as a Function<UUID, SampleTrack> for computeIfAbsent.
     */
    private static SampleTrack freshTrack(UUID player) {
        return new SampleTrack();
    }
}

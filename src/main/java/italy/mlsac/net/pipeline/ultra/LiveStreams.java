/*
 * Hands out the RowProducer of each player's LiveTracker, creating trackers on demand in a
 * concurrent map keyed by UUID. rowsFor and rowsForOnline first ask a StreamGate built from the
 * switches, standing and clock, and return null when it refuses. rowsForOnline also caches the
 * tracker in the caller's PlayerTurn. forget removes the tracker, advances the shared TurnEpoch
 * and has the gate forget the player.
 */
package italy.mlsac.net.pipeline.ultra;

import italy.mlsac.net.pipeline.compensation.ClientSightRewind;
import italy.mlsac.net.pipeline.environment.DetectionSwitches;
import italy.mlsac.net.pipeline.environment.MonotonicClock;
import italy.mlsac.net.pipeline.environment.MonotonicPurpose;
import italy.mlsac.net.pipeline.environment.PlayerStanding;
import italy.mlsac.net.pipeline.environment.UltraWindowSink;
import italy.mlsac.net.pipeline.occlusion.OcclusionProbe;
import italy.mlsac.net.pipeline.player.ServerSamples;
import italy.mlsac.net.pipeline.rows.RowProducer;
import italy.mlsac.net.pipeline.turn.PlayerTurn;
import italy.mlsac.net.pipeline.turn.TurnEpoch;
import italy.mlsac.net.pipeline.turn.TurnPart;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class LiveStreams {
    private final StreamGate gate;
    private final MonotonicClock clock;
    private final ServerSamples samples;
    private final ClientSightRewind lens;
    private final OcclusionProbe probe;
    private final UltraWindowSink sink;
    private final Map<UUID, LiveTracker> trackers =
            new ConcurrentHashMap<>();
    /**
     * forget clears cached trackers only in PlayerTurns built on this same TurnEpoch; the
     * seven-argument constructor creates a private one.
     */
    private final TurnEpoch epoch;
    private final DetectionSwitches switches;

    public LiveStreams(
            DetectionSwitches switches,
            PlayerStanding standing,
            MonotonicClock clock,
            ServerSamples samples,
            ClientSightRewind lens,
            OcclusionProbe probe,
            UltraWindowSink sink) {
        this(switches, standing, clock, samples, lens, probe, sink, new TurnEpoch());
    }

    public LiveStreams(
            DetectionSwitches switches,
            PlayerStanding standing,
            MonotonicClock clock,
            ServerSamples samples,
            ClientSightRewind lens,
            OcclusionProbe probe,
            UltraWindowSink sink,
            TurnEpoch epoch) {
        this.epoch = epoch;
        this.switches = switches;
        this.gate = new StreamGate(switches, standing, clock);
        this.clock = clock;
        this.samples = samples;
        this.lens = lens;
        this.probe = probe;
        this.sink = sink;
    }

    public RowProducer rowsFor(UUID player) {
        return this.gate.passes(player, false) ? rows(player) : null;
    }

    public RowProducer rowsForOnline(UUID player, PlayerTurn turn) {
        if (!this.gate.passes(player, turn)) {
            return null;
        }
        // A cached tracker skips the map. After forget advances the epoch, this slot reads null
        // and the tracker is fetched from the map or created again.
        LiveTracker tracker = (LiveTracker) turn.part(TurnPart.LIVE_TRACKER);
        if (tracker == null) {
            tracker = tracker(player);
            turn.keep(TurnPart.LIVE_TRACKER, tracker);
        }
        return tracker.rows();
    }

    private RowProducer rows(UUID player) {
        return tracker(player).rows();
    }

    private LiveTracker tracker(UUID player) {
        LiveTracker tracker = this.trackers.get(player);
        // The plain get serves the common case; on a miss, computeIfAbsent creates at most one
        // tracker per player even when threads race.
        if (tracker == null) {
            // wallChecksPerSecond is passed as a method reference, so the tracker can read the
            // current value rather than one taken here.
            tracker = this.trackers.computeIfAbsent(player, id -> new LiveTracker(id,
                    this.clock.nanos(MonotonicPurpose.STREAM_START), this.samples,
                    this.lens, this.probe, this.sink, this.switches::wallChecksPerSecond));
        }
        return tracker;
    }

    /**
     * Consults neither the gate nor any PlayerTurn and never creates a tracker.
     */
    public RowProducer existingRows(UUID player) {
        LiveTracker tracker = this.trackers.get(player);
        return tracker == null ? null : tracker.rows();
    }

    public void forget(UUID player) {
        this.trackers.remove(player);
        // Advancing the shared epoch empties the cached parts of every PlayerTurn on its next
        // read, not just this player's.
        this.epoch.advance();
        this.gate.forget(player);
    }
}

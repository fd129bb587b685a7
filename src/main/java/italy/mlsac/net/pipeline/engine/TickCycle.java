package italy.mlsac.net.pipeline.engine;

import italy.mlsac.net.pipeline.compensation.CompensationBook;
import italy.mlsac.net.pipeline.environment.DetectionSwitches;
import italy.mlsac.net.pipeline.environment.PlayerStates;
import italy.mlsac.net.pipeline.legacy.LegacyCollector;
import italy.mlsac.net.pipeline.player.PlayerSample;
import italy.mlsac.net.pipeline.player.ServerSamples;
import italy.mlsac.net.pipeline.rows.RowProducer;
import italy.mlsac.net.pipeline.turn.PlayerTurn;
import italy.mlsac.net.pipeline.ultra.LiveStreams;

import java.util.UUID;

/** The shared tick: one capture batch over the connected players, then the compensation pass over the viewers. */
final class TickCycle {
    /**
     * The tick reads only the roster from here and samples each player through it.
     */
    private final PlayerStates states;
    private final DetectionSwitches switches;
    private final ServerSamples samples;
    private final InputTaps taps;
    private final LiveStreams live;
    private final LegacyCollector legacy;
    private final CompensationBook compensation;
    private final PlayerTurns turns;

    /**
     * One pass is reused for both phases, and its busy list is shared state, so run must not
     * overlap itself.
     */
    private final TurnPass pass = new TurnPass();

    TickCycle(
        PlayerStates states,
        DetectionSwitches switches,
        ServerSamples samples,
        InputTaps taps,
        LiveStreams live,
        LegacyCollector legacy,
        CompensationBook compensation,
        PlayerTurns turns
    ) {
        this.states = states;
        this.switches = switches;
        this.samples = samples;
        this.taps = taps;
        this.live = live;
        this.legacy = legacy;
        this.compensation = compensation;
        this.turns = turns;
    }

    /** Ordered tick: each player is sampled (when a tap is active or ultra is on) and its
     *  legacy tick runs inside one capture batch, then each viewer's compensation tick ends
     *  inside one probe burst. */
    void run() { boolean ultra = switches.ultraEnabled(); samples.beginCaptureBatch(); try { pass.run(states.connectedPlayers(), turns, (id, turn) -> tickOf(id, turn, ultra)); } finally { samples.endCaptureBatch(); } compensation.openProbeBurst(); try { pass.run(compensation.viewerIds(), turns, compensation::endViewerTick); } finally { compensation.closeProbeBurst(); } }
    // one player's tick (sample + legacy tick + compensation tick end), held under its turn lock
    void runFor(UUID id) { PlayerTurn turn = turns.of(id); turn.lock(); try { tickOf(id, turn, switches.ultraEnabled()); this.compensation.endViewerTick(id, turn); } finally { turn.unlock(); } }
    /**
     * The tap and ultra checks short-circuit, so with neither active sample is never called and
     * the legacy tick gets sampled=false.
     */
    private void tickOf(UUID id, PlayerTurn turn, boolean ultra) { boolean sampled = (taps.anyActive() || ultra) && sample(id, turn); this.legacy.gameTick(id, sampled, turn); }

    /**
     * Returns true only when a sample was captured. A null sample returns false with no capture
     * and no tap or live game tick.
     */
    private boolean sample(UUID playerId, PlayerTurn turn) {
        PlayerSample sample = this.states.sample(playerId, taps.anyActive(), turn);
        if (sample == null) return false;
        // The ping is read after sampling, and capture hands back the sample it replaced, or null
        // on the first capture.
        PlayerSample previous = this.samples.capture(turn, sample, this.states.serverPingAfterSample(playerId));
        // A change of world or alive flag between consecutive captures is a break, and a first
        // capture is never one.
        boolean discontinuous = previous != null
            && (!previous.world().equals(sample.world()) || previous.alive() != sample.alive());
        InputTap tap = this.taps.tapOrNull(playerId);
        // The break is signalled before this tick's game tick, so tap and stream see it ahead of
        // the new data.
        if (discontinuous) {
            if (tap != null) {
                tap.discontinuity();
            }
            RowProducer liveStream = this.live.rowsForOnline(playerId, turn);
            if (liveStream != null) {
                liveStream.discontinuity();
            }
        }
        if (tap != null) {
            tap.gameTick();
        }
        // the live stream gets its game tick on every sampled tick, like the tap
        RowProducer liveStream = this.live.rowsForOnline(playerId, turn);
        if (liveStream != null) {
            liveStream.gameTick();
        }
        return true;
    }
}

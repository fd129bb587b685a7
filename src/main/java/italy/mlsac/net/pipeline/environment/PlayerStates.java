package italy.mlsac.net.pipeline.environment;

import italy.mlsac.net.pipeline.player.PlayerSample;
import italy.mlsac.net.pipeline.turn.PlayerTurn;

import java.util.List;
import java.util.UUID;

/** Reads state about one connected player right now. A sample may be null, which the
 *  caller treats as no sample. */
public interface PlayerStates {
    /**
     * The tick visits players first in this list's order.
     */
    List<UUID> connectedPlayers();
    PlayerSample sample(UUID playerId);
    /**
     * The defaults drop the extra arguments, so overriding only sample(UUID) ignores the complete
     * flag and turn.
     */
    default PlayerSample sample(UUID playerId, boolean complete) { return this.sample(playerId); }
    default PlayerSample sample(UUID playerId, boolean complete, PlayerTurn turn) { return this.sample(playerId, complete); }
    /** Connection ping as the server reports it. */
    int serverPing(UUID playerId);
    /** The ping read right after a sample; by default the server ping. */
    default int serverPingAfterSample(UUID playerId) { return this.serverPing(playerId); }
}

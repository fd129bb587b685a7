/*
 * Holds one PlayerTurn per player, each built on the single shared TurnEpoch.
 */
package italy.mlsac.net.pipeline.engine;

import italy.mlsac.net.pipeline.turn.PlayerTurn;
import italy.mlsac.net.pipeline.turn.TurnEpoch;

import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class PlayerTurns
{
    private final ConcurrentHashMap<UUID, PlayerTurn> turns = new ConcurrentHashMap<>();

    private final TurnEpoch epoch = new TurnEpoch();

    public PlayerTurn of(UUID player)
    {
        // A plain get serves the common case; computeIfAbsent makes concurrent first calls for one
        // player still end with a single PlayerTurn.
        PlayerTurn turn = turns.get(player);
        return turn != null ? turn : turns.computeIfAbsent(player, ignored -> new PlayerTurn(epoch));
    }

    public void retire(UUID player)
    {
        turns.remove(player);
    }

    public int held()
    {
        return turns.size();
    }

    public TurnEpoch epoch()
    {
        return epoch;
    }
}

package italy.mlsac.net.suppression.server.bukkit.cadence;

import italy.mlsac.net.lifecycle.PlayerTick;
import italy.mlsac.net.lifecycle.ServerTick;
import italy.mlsac.net.player.PlayerLeft;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The tick a suspect is realigned to after a world switch, teleport, or respawn: the newest
 * observed tick, plus one. A player with a recorded tick of their own is answered by it, anyone
 * else by the newest server tick.
 */
public final class ObservedTicks {

    private final AtomicLong serverTicks = new AtomicLong();
    private final Map<UUID, AtomicLong> playerTicks = new ConcurrentHashMap<>();

    public void serverTicked(ServerTick tick) {
        serverTicks.set(tick.tick());
    }

    public void playerTicked(PlayerTick tick) {
        // One counter per player, created on the first tick and reused after that.
        playerTicks.computeIfAbsent(tick.player(), id -> new AtomicLong()).set(tick.tick());
    }

    public void playerLeft(PlayerLeft playerLeft) {
        // Once the entry is removed, the player falls back to the server tick.
        playerTicks.remove(playerLeft.player());
    }

    /** The next tick anything will observe for this suspect — the floor for any realignment. */
    public long observedTickOf(UUID player) {
        // A null player skips the map, because ConcurrentHashMap rejects null keys. Example: own
        // tick 41 gives 42; with no own tick and the server at 100, the answer is 101.
        AtomicLong own = player == null ? null : playerTicks.get(player);
        return (own == null ? serverTicks.get() : own.get()) + 1L;
    }
}

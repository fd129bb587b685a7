/*
 * Forwards every PlayerStates call to the wrapped server states unchanged, and records the roster
 * size each time connectedPlayers is read so that lastRosterSize can report it later.
 */
package italy.mlsac.net.pipeline.environment;

import italy.mlsac.net.pipeline.player.PlayerSample;
import italy.mlsac.net.pipeline.turn.PlayerTurn;

import java.util.List;
import java.util.Objects;
import java.util.UUID;

/** Records the size of the last roster snapshot taken from the wrapped server. */
public final class CountedStates implements PlayerStates {
    private final PlayerStates server;
    /**
     * Volatile, so a thread other than the one reading the roster still sees the latest count; it
     * stays 0 until the first roster read.
     */
    private volatile int lastRosterSize;
    public CountedStates(PlayerStates server) { this.server = Objects.requireNonNull(server, "server"); }
    @Override public List<UUID> connectedPlayers() { List<UUID> roster = this.server.connectedPlayers(); this.lastRosterSize = roster.size(); return roster; }
    @Override public PlayerSample sample(UUID id) { return this.server.sample(id); }
    /**
     * These overloads forward straight to the wrapped server, so its own overrides run instead of
     * the interface defaults.
     */
    @Override public PlayerSample sample(UUID id, boolean complete) { return this.server.sample(id, complete); }
    @Override public PlayerSample sample(UUID id, boolean complete, PlayerTurn turn) { return this.server.sample(id, complete, turn); }
    @Override public int serverPing(UUID id) { return this.server.serverPing(id); }
    @Override public int serverPingAfterSample(UUID id) { return this.server.serverPingAfterSample(id); }
    public int lastRosterSize() { return this.lastRosterSize; }
}

package italy.mlsac.net.pipeline.server;

import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.entity.Player;

/**
 * The roster over the running server. A server that is absent reads as an empty room
 * and an absent world.
 */
final class BukkitRoster implements ServerRoster {

    private final Optional<Server> server;

    BukkitRoster(Optional<Server> server) {
        this.server = server;
    }

    @Override
    public Collection<? extends Player> online() {
        // With no server, an immutable empty list stands in for the online players.
        return server.map(Server::getOnlinePlayers).orElse(List.of());
    }

    @Override
    public Optional<Player> player(UUID id) {
        // map turns a null lookup into an empty Optional, so an unknown id reads as absent.
        return server.map(running -> running.getPlayer(id));
    }

    @Override
    public World worldOrNull(UUID id) {
        return server.isPresent() ? server.get().getWorld(id) : null;
    }
}

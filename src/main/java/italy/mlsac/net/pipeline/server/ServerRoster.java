package italy.mlsac.net.pipeline.server;

import java.util.Collection;
import java.util.Optional;
import java.util.UUID;

import org.bukkit.World;
import org.bukkit.entity.Player;

/**
 * What the server reports about its own players, so the tick sweep can be written once against the facts it needs
 * and tested off a server that has none.
 */
public interface ServerRoster {

    /**
     * The players the sweep works through.
     */
    Collection<? extends Player> online();

    /**
     * A miss here gives an Optional, while worldOrNull gives null.
     */
    Optional<Player> player(UUID player);

    /** The world with this id, or {@code null}. */
    World worldOrNull(UUID world);
}

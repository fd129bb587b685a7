package italy.mlsac.net.pipeline.server;

import org.bukkit.entity.Player;

/** One question about a player, answered from server state rather than from anything the client sent. */
@FunctionalInterface
public interface PlayerTrait {

    /**
     * Answered from the live player, so call it where that player may be read.
     */
    boolean of(Player player);
}

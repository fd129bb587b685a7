package italy.mlsac.net.pipeline.server;

import org.bukkit.entity.Player;

/**
 * The server's own climbing flag.
 */
final class NativeClimbing implements PlayerTrait {

    @Override
    public boolean of(Player player) {
        // Taken as the server reports it, with no spectator test made here.
        return player.isClimbing();
    }
}

package italy.mlsac.net.pipeline.server;

import org.bukkit.entity.Player;

/**
 * The server's own verdict on whether the player is in water.
 */
final class NativeWaterContact implements PlayerTrait {

    @Override
    public boolean of(Player player) {
        // Taken as the server reports it, with no game mode test made here.
        return player.isInWater();
    }
}

package italy.mlsac.net.pipeline.server;

import org.bukkit.entity.Player;

/** The direct getter on {@link Player}. */
final class PlayerPing implements PingReading {

    @Override
    public int millis(Player player) {
        // Chosen only where Player declares getPing, so this method exists at run time.
        return player.getPing();
    }
}

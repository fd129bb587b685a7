package italy.mlsac.net.pipeline.server;

import org.bukkit.entity.Player;

/**
 * The ping as the server reports it through the Spigot API.
 */
final class SpigotPing implements PingReading {

    /**
     * {@inheritDoc}
     */
    @Override
    public int millis(Player player) {
        // Passed through as reported, with no smoothing or bounds.
        return player.spigot().getPing();
    }
}

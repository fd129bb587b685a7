package italy.mlsac.net.suppression.server.bukkit.motion;

import org.bukkit.Location;
import org.bukkit.entity.Player;

/**
 * Carries a move of the body, marked as the plugin's own.
 *
 * The strategy decides whether the move is synchronous or asynchronous; either way {@code arrived}
 * acts only after the teleport has gone through.
 */
public interface TeleportRoute {

    /**
     * Moves the player to {@code target}, then runs {@code arrived} once the move has landed.
     *
     * @param player the body to move
     * @param target where it must stand
     * @param arrived the act that must follow the landing
     */
    void travel(Player player, Location target, Runnable arrived);
}

package italy.mlsac.net.suppression.server.bukkit.motion;

import org.bukkit.entity.Player;

/**
 * Reads whether the body is climbing from the climbing flag, used wherever it exists.
 */
final class ClimbingFlag implements ClimbCheck {

    @Override
    public boolean climbing(final Player player) {
        // This class is chosen only when isClimbing was found.
        return player.isClimbing();
    }
}

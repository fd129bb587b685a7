package italy.mlsac.net.suppression.server.bukkit.motion;

import italy.mlsac.net.pipeline.server.ClimbableUnderfoot;
import italy.mlsac.net.pipeline.server.PlayerTrait;

import org.bukkit.entity.Player;

/**
 * Reads whether the body is climbing from the block at its feet, where the climbing flag is missing.
 */
final class ClimbableBlock implements ClimbCheck {

    private final PlayerTrait underfoot = new ClimbableUnderfoot();

    @Override
    public boolean climbing(final Player player) {
        return this.underfoot.of(player);
    }
}

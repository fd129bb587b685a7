package italy.mlsac.net.pipeline.server;

import org.bukkit.GameMode;
import org.bukkit.Tag;
import org.bukkit.entity.Player;

/**
 * Whether the block at the player's location is climbable. Spectators never count as
 * climbing.
 */
public final class ClimbableUnderfoot implements PlayerTrait {

    @Override
    public boolean of(Player player) {
        if (player.getGameMode() == GameMode.SPECTATOR) {
            return false;
        }
        // The block containing the location itself is tested, not the block below it.
        return Tag.CLIMBABLE.isTagged(player.getLocation().getBlock().getType());
    }
}

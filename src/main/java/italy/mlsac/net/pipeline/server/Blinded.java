package italy.mlsac.net.pipeline.server;

import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffectType;

/**
 * Whether the player has the blindness effect.
 */
final class Blinded implements PlayerTrait {

    @Override
    public boolean of(Player player) {
        // Only the effect's presence is asked; its level and remaining time play no part.
        return player.hasPotionEffect(PotionEffectType.BLINDNESS);
    }
}

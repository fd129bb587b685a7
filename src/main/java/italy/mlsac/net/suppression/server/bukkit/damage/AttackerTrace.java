package italy.mlsac.net.suppression.server.bukkit.damage;

import java.util.UUID;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;

/**
 * Finds the player behind a damage event: the damaging player or a player's projectile, else the player the damage
 * source credits.
 */
public final class AttackerTrace {

    private final CausingPlayer causing;

    public AttackerTrace(CausingPlayer causing) {
        this.causing = causing;
    }

    /** @return the attacking player's id, or null when no player is behind the event. */
    public UUID attackerOrNull(EntityDamageEvent event) {
        if (event instanceof EntityDamageByEntityEvent byEntity) {
            UUID behind = playerBehindOrNull(byEntity.getDamager());
            if (behind != null) {
                return behind;
            }
        }
        return causing.causingPlayerOrNull(event);
    }

    /** @return the player itself, or the player who shot a projectile, else null. */
    public static UUID playerBehindOrNull(Entity damager) {
        if (damager instanceof Player player) {
            return player.getUniqueId();
        }
        if (damager instanceof Projectile projectile && projectile.getShooter() instanceof Player shooter) {
            return shooter.getUniqueId();
        }
        return null;
    }
}

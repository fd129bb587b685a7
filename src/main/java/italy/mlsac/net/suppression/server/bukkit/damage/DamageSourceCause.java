package italy.mlsac.net.suppression.server.bukkit.damage;

import java.util.UUID;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageEvent;

/**
 * Reads the causing player from the vanilla damage source a current server exposes.
 */
final class DamageSourceCause implements CausingPlayer {

    /**
     * Reads the causing player from the vanilla damage source, returning null for an environmental or non-player cause.
     */
    @Override
    public UUID causingPlayerOrNull(EntityDamageEvent event) {
        Entity causing = event.getDamageSource().getCausingEntity();
        // The instanceof test is false for null, so a missing causing entity yields null just as a
        // non-player does.
        return causing instanceof Player attacker ? attacker.getUniqueId() : null;
    }
}

package italy.mlsac.net.suppression.server.bukkit.damage;

import java.util.UUID;

import org.bukkit.event.entity.EntityDamageEvent;

/**
 * Taking the player behind an event as a seam keeps the newer vanilla API, which only a current server exposes,
 * inside one small strategy.
 */
@FunctionalInterface
public interface CausingPlayer {

    /**
     * Resolves the player the event's cause credits, or null when the cause is not, or cannot be shown to be, a
     * player.
     *
     * @param event the event to read.
     * @return the causing player's id, or null.
     */
    UUID causingPlayerOrNull(EntityDamageEvent event);

    /**
     * Picks the strategy this server runs, probing for the vanilla damage-source surface.
     */
    static CausingPlayer forThisServer() {
        try {
            // Only the presence of getDamageSource is probed. Without it, every event resolves to
            // no causing player.
            EntityDamageEvent.class.getMethod("getDamageSource");
            return new DamageSourceCause();
        } catch (NoSuchMethodException absent) {
            // Returning null for every event means no cause is ever credited to a player on such a
            // server.
            return event -> null;
        }
    }
}

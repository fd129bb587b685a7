/*
 * Records the per-tick facts of one player: entity id and health are read directly, with -1 and
 * NaN kept if reading fails, and the other fields come from PlayerFacts helpers. The inventory is
 * captured only when withInventory is true and is null otherwise.
 */
package italy.mlsac.net.crystal.session;

import italy.mlsac.net.crystal.events.PlayerFacts;

import org.bukkit.entity.Player;

public record TickFacts(
        int entityId,
        double health,
        double absorption,
        double blockReach,
        int heldSlot,
        String mainItem,
        String offItem,
        PlayerFacts.Inventory inventory) {

    public static TickFacts capture(Player player, boolean withInventory) {
        int entityId = -1;
        double health = Double.NaN;
        // If getEntityId succeeds but getHealth throws, the entity id is kept and health stays
        // NaN.
        try {
            entityId = player.getEntityId();
            health = player.getHealth();
        } catch (RuntimeException | LinkageError ignored) {
        }
        return new TickFacts(
                entityId,
                health,
                PlayerFacts.absorption(player),
                PlayerFacts.blockReach(player),
                PlayerFacts.heldSlot(player),
                PlayerFacts.mainItem(player),
                PlayerFacts.offItem(player),
                withInventory ? PlayerFacts.inventory(player) : null);
    }
}

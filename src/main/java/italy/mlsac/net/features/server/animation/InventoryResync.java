package italy.mlsac.net.features.server.animation;

import italy.mlsac.net.features.server.OwningThread;
import italy.mlsac.net.schedule.TaskTiming;

import org.bukkit.entity.HumanEntity;
import org.bukkit.entity.Player;

/**
 * Repaints a client's inventory after a vetoed inventory action, so it doesn't keep showing a
 * change the server never made: once immediately and once more a tick later.
 */
public final class InventoryResync {

    private static final TaskTiming ONE_TICK_ON = TaskTiming.after(1L);

    private final OwningThread threads;

    public InventoryResync(OwningThread threads) {
        this.threads = threads;
    }

    public void refresh(Player suspect) {
        // The client is repainted now and again one tick later, so anything the client applies
        // after this tick is overwritten as well.
        suspect.updateInventory();
        // The later call is keyed by UUID, not by this Player object.
        threads.laterWithPlayer(suspect.getUniqueId(), ONE_TICK_ON, Player::updateInventory);
    }

    /** Closes the player's inventory once more a tick later. */
    public void shutAgain(Player suspect) {
        threads.laterWithPlayer(suspect.getUniqueId(), ONE_TICK_ON, HumanEntity::closeInventory);
    }
}

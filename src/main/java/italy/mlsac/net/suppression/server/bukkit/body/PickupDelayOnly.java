package italy.mlsac.net.suppression.server.bukkit.body;

import java.util.UUID;

import org.bukkit.entity.Item;

/**
 * The fallback where no ownership API exists on this server: nothing is set here, and the pickup
 * delay the caller writes is the only lock.
 */
final class PickupDelayOnly implements ItemOwnerLock {

    /**
     * The item stays ownerless, and the owner argument goes unused here.
     */
    @Override
    public void lockTo(Item item, UUID owner) {
        // Nothing to do; the caller's pickup delay carries the lock.
    }
}

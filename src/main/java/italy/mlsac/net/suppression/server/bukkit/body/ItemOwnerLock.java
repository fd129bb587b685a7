package italy.mlsac.net.suppression.server.bukkit.body;

import java.util.UUID;

import org.bukkit.entity.Item;

/**
 * Locks a dropped stack to its owner where the server offers Item#setOwner. Without that API the
 * stack stays ownerless and only its pickup delay holds it, see {@link PickupDelayOnly}. Chosen by
 * the API probe in {@link #forThisServer()}.
 */
public interface ItemOwnerLock {

    /** Locks {@code item} to {@code owner}. */
    void lockTo(Item item, UUID owner);

    /**
     * Reflection only checks that Item#setOwner(UUID) exists, without calling it. Servers that
     * lack it get PickupDelayOnly.
     */
    static ItemOwnerLock forThisServer() {
        try {
            Item.class.getMethod("setOwner", UUID.class);
            return new OwnerLockByApi();
        } catch (NoSuchMethodException absent) {
            return new PickupDelayOnly();
        }
    }
}

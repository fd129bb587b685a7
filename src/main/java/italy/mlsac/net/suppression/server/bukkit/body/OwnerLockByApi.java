package italy.mlsac.net.suppression.server.bukkit.body;

import java.util.UUID;

import org.bukkit.entity.Item;

/** The API mechanism: the item's owner is set to the given player. */
final class OwnerLockByApi implements ItemOwnerLock {

    @Override
    public void lockTo(Item item, UUID owner) {
        // Only reached when forThisServer found setOwner on this server.
        item.setOwner(owner);
    }
}

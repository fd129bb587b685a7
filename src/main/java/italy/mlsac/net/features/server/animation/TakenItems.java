package italy.mlsac.net.features.server.animation;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

/**
 * Keeps the items taken from a victim so they can be handed back one by one.
 */
public final class TakenItems {

    /** Main inventory plus hotbar. */
    static final int MAIN_SLOTS = 36;

    /**
     * Keyed by player id, so a second strip replaces the earlier stash for that player.
     */
    private final Map<UUID, Stash> stashes = new ConcurrentHashMap<>();

    /**
     * Empties the player's inventory and remembers what was in it.
     *
     * <p>
     * Armour, off-hand, cursor and the main inventory are copied into the stash
     * and then cleared.
     *
     * @param player the victim
     * @return how many items were taken away
     */
    public int strip(Player player) {
        PlayerInventory inventory = player.getInventory();
        List<ItemStack> taken = new ArrayList<>();
        // This order fixes the stash indexes: helmet to boots, off-hand, cursor, then slots 0 to
        // 35. Empty slots are skipped, so an index is not a slot number.
        keep(taken, inventory.getHelmet());
        keep(taken, inventory.getChestplate());
        keep(taken, inventory.getLeggings());
        keep(taken, inventory.getBoots());
        keep(taken, inventory.getItemInOffHand());
        keep(taken, player.getItemOnCursor());
        // Only slots 0 to 35; armour and off-hand were read above.
        for (int slot = 0; slot < MAIN_SLOTS; slot++) {
            keep(taken, inventory.getItem(slot));
        }
        // Clearing comes only after every item has been copied, so nothing is lost between reading
        // and clearing.
        inventory.setHelmet(null);
        inventory.setChestplate(null);
        inventory.setLeggings(null);
        inventory.setBoots(null);
        inventory.setItemInOffHand(null);
        inventory.clear();
        player.setItemOnCursor(null);
        stashes.put(player.getUniqueId(), new Stash(player.getWorld().getUID(), List.copyOf(taken)));
        // The count is of non-empty stacks, not of single items.
        return taken.size();
    }

    /**
     * Takes a copy of the stashed item at an index, releasing the stash if it was the last.
     *
     * @param player the player whose stash is read
     * @param index  the item's position in the stash
     * @return the item to hand over
     */
    public Optional<ItemStack> take(UUID player, int index) {
        Stash stash = stashes.get(player);
        // No stash or an index outside 0 to size - 1 yields nothing rather than throwing.
        if (stash == null || index < 0 || index >= stash.items().size()) {
            return Optional.empty();
        }
        // Taking the last index ends the stash even if earlier indexes were never taken. The
        // two-argument remove drops it only while this same stash is still stored, so a newer
        // strip survives.
        if (index == stash.items().size() - 1) {
            stashes.remove(player, stash);
        }
        // Each hand-out is a clone, so the caller cannot change the stored stack.
        return Optional.of(stash.items().get(index).clone());
    }

    /**
     * Forgets the stash and returns it.
     *
     * @param player the victim
     */
    public Optional<Stash> release(UUID player) {
        return Optional.ofNullable(stashes.remove(player));
    }

    private static void keep(List<ItemStack> taken, ItemStack item) {
        // Null, air and zero-amount stacks are not stored.
        if (item != null && !item.getType().isAir() && item.getAmount() > 0) {
            taken.add(item.clone());
        }
    }

    /**
     * What was taken, with the world it was taken in.
     *
     * @param world the world the items were taken in
     * @param items the taken items in order
     */
    public record Stash(UUID world, List<ItemStack> items) {
        /**
         * The part of the stash from an index to the end.
         *
         * @param fromIndex the first index to include, clamped to the stash
         * @return the items from that index on
         */
        public List<ItemStack> from(int fromIndex) {
            // Clamped at both ends: -3 gives the whole list, 10 on four items gives an empty list.
            // The result is a view of the stored list.
            return items.subList(Math.max(0, Math.min(fromIndex, items.size())), items.size());
        }
    }
}

package italy.mlsac.net.crystal.events;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.GameMode;
import org.bukkit.NamespacedKey;
import org.bukkit.Registry;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

/**
 * Small shared Bukkit reads: stack keys, inventory snapshots, vitals and the block reach attribute.
 * Failing reads degrade to a neutral value instead of throwing.
 */
public final class PlayerFacts {
    /** Survival block reach used when no attribute is available. */
    public static final double SURVIVAL_BLOCK_REACH = 4.5;
    /** Creative block reach used when no attribute is available. */
    public static final double CREATIVE_BLOCK_REACH = 5.0;

    private PlayerFacts() {
    }

    /** An inventory snapshot in the window layout plus the held slot read from the SAME inventory instance. */
    public record Inventory(String[] keys, int[] counts, int selected) {
    }

    /** The shared material -> plain key encoding, "air" for an empty stack, null when the read fails. */
    public static String key(ItemStack item) {
        if (item == null) {
            // A null stack counts as "air". Null is kept for a failed read, so callers can tell
            // the two apart.
            return "air";
        }
        try {
            return MaterialKeys.key(item.getType());
        } catch (RuntimeException | LinkageError unknown) {
            return null;
        }
    }

    /** The stack count, 0 for an empty slot. */
    public static int count(ItemStack item) {
        return item == null ? 0 : item.getAmount();
    }

    /**
     * A 46-slot window-layout inventory snapshot plus the current held slot, all read from one
     * inventory instance. Null when the Bukkit inventory read throws.
     */
    public static Inventory inventory(Player player) {
        // The arrays are sized like InventoryMirror.SLOTS. Window slots 0-4 are never filled, so
        // they stay null with count 0, not the mirror's -1.
        String[] keys = new String[InventoryMirror.SLOTS];
        int[] counts = new int[InventoryMirror.SLOTS];
        try {
            PlayerInventory inv = player.getInventory();
            // Inventory indices 0-40 mapped into the window layout.
            for (int i = 0; i <= 40; i++) {
                int slot = InventoryMirror.fromInventoryIndex(i);
                if (slot >= 0) {
                    ItemStack item = inv.getItem(i);
                    keys[slot] = key(item);
                    counts[slot] = count(item);
                }
            }
            // The held slot comes from the same PlayerInventory, so the selection matches the keys
            // read above.
            return new Inventory(keys, counts, inv.getHeldItemSlot());
        } catch (RuntimeException | LinkageError unavailable) {
            // A failure part-way through drops the partial arrays; the caller gets null, never a
            // mixed snapshot.
            return null;
        }
    }

    public static String mainItem(Player player) {
        try {
            return key(player.getInventory().getItemInMainHand());
        } catch (RuntimeException | LinkageError unavailable) {
            return null;
        }
    }

    public static String offItem(Player player) {
        try {
            return key(player.getInventory().getItemInOffHand());
        } catch (RuntimeException | LinkageError unavailable) {
            return null;
        }
    }

    public static int heldSlot(Player player) {
        try {
            return player.getInventory().getHeldItemSlot();
        } catch (RuntimeException | LinkageError unavailable) {
            return -1;
        }
    }

    /**
     * The block-interaction reach attribute under either of its registry keys; otherwise the
     * survival/creative defaults.
     */
    public static double blockReach(Player player) {
        // The first key whose attribute the player has wins. If none resolve, RESOLVED is empty
        // and the game-mode default applies.
        for (Attribute attribute : BlockReach.RESOLVED) {
            try {
                AttributeInstance instance = player.getAttribute(attribute);
                if (instance == null) {
                    continue;
                }
                // getValue() includes modifiers, not only the base value.
                return instance.getValue();
            } catch (RuntimeException | LinkageError unavailable) {
                // Try the next key.
            }
        }
        try {
            // Creative gets 5.0; every other mode gets 4.5.
            return player.getGameMode() == GameMode.CREATIVE ? CREATIVE_BLOCK_REACH : SURVIVAL_BLOCK_REACH;
        } catch (RuntimeException | LinkageError unavailable) {
            return SURVIVAL_BLOCK_REACH;
        }
    }

    private static final class BlockReach {
        /**
         * The holder class defers the registry lookups until blockReach first runs, then keeps the
         * result.
         */
        static final Attribute[] RESOLVED = resolve();

        private static Attribute[] resolve() {
            List<Attribute> found = new ArrayList<>(2);
            // Both names may resolve to the same attribute, hence the contains check below.
            for (String key : new String[] {"block_interaction_range", "player.block_interaction_range"}) {
                try {
                    Attribute attribute = Registry.ATTRIBUTE.get(NamespacedKey.minecraft(key));
                    if (attribute != null && !found.contains(attribute)) {
                        found.add(attribute);
                    }
                } catch (RuntimeException | LinkageError unavailable) {
                    // That key is absent on this server.
                }
            }
            return found.toArray(new Attribute[0]);
        }
    }

    public static double absorption(Player player) {
        try {
            return player.getAbsorptionAmount();
        } catch (RuntimeException | LinkageError unavailable) {
            // NaN keeps a failed read apart from a real zero absorption.
            return Double.NaN;
        }
    }
}

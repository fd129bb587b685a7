package italy.mlsac.net.pipeline.server;

import italy.mlsac.net.console.LogTopic;
import italy.mlsac.net.console.PluginLog;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Reads the lowercase material name of what the main hand holds.
 */
public final class HandReading {

    /** What a failed read answers. */
    static final String UNREADABLE_HAND = "unknown";

    /** What an empty hand answers, which is a fact and not a failure. */
    static final String EMPTY_HAND = "air";

    private final PluginLog log;

    /** The closed set of things a hand can hold reduces to one name apiece, so the lowercase is not remade per tick. */
    private final Map<Material, String> names = new ConcurrentHashMap<>();

    public HandReading(PluginLog log) {
        this.log = log;
    }

    public String material(Player player) {
        try {
            ItemStack held = player.getInventory().getItemInMainHand();
            // A null stack counts as an empty hand and is answered as air, not as a failure.
            if (held == null) return EMPTY_HAND;
            // Cached per material, so the map can hold no more entries than there are materials.
            // computeIfAbsent keeps concurrent callers from clashing on one entry.
            return names.computeIfAbsent(held.getType(), HandReading::lowerCaseName);
        } catch (RuntimeException failure) {
            log.debug(LogTopic.DATA, () -> "Main-hand item could not be read: " + failure);
            return UNREADABLE_HAND;
        }
    }

    private static String lowerCaseName(Material type) {
        // Locale.ROOT keeps the lowercase the same whatever the server's locale.
        return type.name().toLowerCase(Locale.ROOT);
    }
}

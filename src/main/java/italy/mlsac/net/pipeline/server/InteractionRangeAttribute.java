/*
 * Reads a player's interaction-range attribute value, or null when the server has no such
 * attribute or the player carries no instance of it. The attribute is resolved from the registry
 * on first use by trying the keys in order, and that outcome, whether found or empty, is cached so
 * later reads skip the registry. The slot-based read also stores the player's attribute instance
 * on the slot, so later reads through that slot reuse it.
 */
package italy.mlsac.net.pipeline.server;

import italy.mlsac.net.console.LogTopic;
import italy.mlsac.net.console.PluginLog;

import java.util.List;
import java.util.Optional;

import org.bukkit.NamespacedKey;
import org.bukkit.Registry;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.entity.Player;

/**
 * Reads the interaction-range attribute where the server carries one, resolving it from
 * the registry once rather than on every read.
 */
final class InteractionRangeAttribute implements ReachReading {

    /**
     * The registry keys the attribute may be found under, tried in order; the first the
     * server knows is used.
     */
    private static final List<String> KEYS_IN_LOOKUP_ORDER = List.of(
            "entity_interaction_range", "player.entity_interaction_range");

    private final PluginLog log;
    /**
     * Null means not yet looked up, while an empty Optional means looked up and absent, so a
     * server without the attribute is never searched twice; a race on first use only repeats the
     * lookup.
     */
    private volatile Optional<Attribute> resolved;

    InteractionRangeAttribute(PluginLog log) {
        this.log = log;
    }

    @Override
    public Double reach(Player player) {
        Optional<Attribute> attribute = attribute();
        if (attribute.isEmpty()) return null;
        AttributeInstance instance = player.getAttribute(attribute.get());
        return instance == null ? null : instance.getValue();
    }

    @Override
    public Double reach(ServerPlayerSlot slot) {
        Optional<Attribute> attribute = attribute();
        if (attribute.isEmpty()) return null;
        AttributeInstance instance = slot.interactionRange();
        // Only the first read through a slot asks the player; a null instance is not stored, so
        // the player is asked again on the next read.
        if (instance == null) {
            instance = slot.player().getAttribute(attribute.get());
            if (instance == null) return null;
            slot.interactionRange(instance);
        }
        return instance.getValue();
    }

    private Optional<Attribute> attribute() {
        Optional<Attribute> known = resolved;
        if (known == null) {
            known = lookUp();
            resolved = known;
        }
        return known;
    }

    private Optional<Attribute> lookUp() {
        try {
            for (String key : KEYS_IN_LOOKUP_ORDER) {
                Attribute found = Registry.ATTRIBUTE.get(NamespacedKey.minecraft(key));
                if (found != null) return Optional.of(found);
            }
            return Optional.empty();
        } catch (RuntimeException | LinkageError unsupported) {
            log.debug(LogTopic.DATA, () -> "No interaction-range attribute on this server: " + unsupported);
            return Optional.empty();
        }
    }
}

package italy.mlsac.net.suppression.server.bukkit.cadence;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The teleports the suppressor issues itself, held by count per player, so they can be told apart
 * from teleports caused by anything else.
 */
public final class OwnTeleports {

    private final Map<UUID, Integer> underway = new ConcurrentHashMap<>();

    public void begin(UUID player) {
        // Counts overlapping teleports, so two begins need two finishes.
        underway.merge(player, 1, Integer::sum);
    }

    public void finish(UUID player) {
        // The last finish removes the entry instead of storing zero, which underway relies on. A
        // finish without a begin does nothing.
        underway.computeIfPresent(player, (id, count) -> count > 1 ? count - 1 : null);
    }

    /** Whether the teleport now arriving is one of ours, rather than somebody else's. */
    public boolean underway(UUID player) {
        return underway.containsKey(player);
    }
}

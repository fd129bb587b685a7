package italy.mlsac.net.scoring;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

/**
 * Per-player violation levels, raised by flags and lowered by the configurable decay.
 *
 * <p>The map is keyed by the player's UUID and is safe for concurrent access.
 */
public final class ViolationLedger {

  private final Map<UUID, Integer> levels = new ConcurrentHashMap<>();

  /** Adds one violation and reports the player's new level. */
  public int raise(UUID player) {
    // merge is atomic per key; a player's first flag stores 1.
    return levels.merge(player, 1, Integer::sum);
  }

  /** How many violations the player has stored; zero for anyone clean. */
  public int level(UUID player) {
    return levels.getOrDefault(player, 0);
  }

  /**
   * Pays stored flags off, leaving alone whoever the given combat probe reports engaged.
   * A level that reaches zero is removed.
   */
  public void decay(int amount, Predicate<UUID> engagedInFight) {
    // The key set is weakly consistent: players added or removed during the loop may or may not be
    // visited.
    for (UUID player : levels.keySet()) {
      if (engagedInFight.test(player)) {
        continue;
      }
      // A key removed meanwhile is skipped. Returning null deletes the entry, so level 3 minus 5
      // is removed rather than stored as -2, while level 5 minus 2 becomes 3.
      levels.computeIfPresent(
          player, (id, level) -> level - amount <= 0 ? null : level - amount);
    }
  }

  public void forget(UUID player) {
    levels.remove(player);
  }

  public void clear() {
    levels.clear();
  }
}

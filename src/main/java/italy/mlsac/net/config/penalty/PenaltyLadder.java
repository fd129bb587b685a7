package italy.mlsac.net.config.penalty;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * The graduated penalty: how many violations it takes before each punishment applies.
 *
 * <p>The ladder is a map from a violation level to the commands that run when that level is reached,
 * so the same commands run for every level from a rung up to the next one, and the top rung applies
 * to every level above it.
 */
public record PenaltyLadder(SortedMap<Integer, List<String>> rungs) {

  public PenaltyLadder {
    // Immutable copy, so the caller's map and lists cannot change the ladder afterwards.
    final TreeMap<Integer, List<String>> copy = new TreeMap<>();
    rungs.forEach((level, commands) -> copy.put(level, List.copyOf(commands)));
    rungs = Collections.unmodifiableSortedMap(copy);
  }

  /**
   * The scale the plugin ships with.
   */
  public static PenaltyLadder pluginDefaults() {
    final TreeMap<Integer, List<String>> rungs = new TreeMap<>();
    rungs.put(1, List.of("kick {PLAYER} MLSAC Detection (VL:{VL})"));
    // With these rungs, level 1 kicks, and every level from 2 upward bans and broadcasts.
    rungs.put(2, List.of(
        "{ANIMATION} ban {PLAYER} Cheating (MLSAC VL:{VL})",
        "broadcast {PLAYER} was punished by MLSAC"
    ));
    return new PenaltyLadder(rungs);
  }

  /**
   * The commands to run at {@code offenceLevel}, taken from the highest rung at or below it, or empty
   * when no rung is there yet.
   */
  public Optional<List<String>> rungFor(int offenceLevel) {
    // offenceLevel + 1 would overflow at the maximum, where every rung qualifies anyway.
    final SortedMap<Integer, List<String>> atOrBelow =
        offenceLevel == Integer.MAX_VALUE ? rungs : rungs.headMap(offenceLevel + 1);
    // Example: with rungs 1 and 5, level 3 gives rung 1's commands, level 7 gives rung 5's, and
    // level 0 or below gives empty.
    return atOrBelow.isEmpty() ? Optional.empty() : Optional.of(atOrBelow.get(atOrBelow.lastKey()));
  }

  /**
   * The top rung and its commands, or empty when the ladder has no rung.
   */
  public Optional<Map.Entry<Integer, List<String>>> topRung() {
    return rungs.isEmpty() ? Optional.empty() : Optional.of(Map.entry(rungs.lastKey(), rungs.get(rungs.lastKey())));
  }

  public boolean isEmpty() {
    return rungs.isEmpty();
  }
}

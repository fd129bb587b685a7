package italy.mlsac.net.punishment;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.NavigableMap;
import java.util.Optional;
import java.util.TreeMap;

/**
 * The offence ladder's rungs: level to command list, walked by floor lookup so gaps inherit the
 * rung below. Empty rungs are dropped, and every command is kept as bare text. The map is
 * immutable.
 */
public record LadderRungs(NavigableMap<Integer, List<String>> rungs) {

    public LadderRungs {
        // The entries are copied into a fresh natural-order TreeMap, so later changes to the
        // caller's map or lists do not reach the ladder.
        TreeMap<Integer, List<String>> copy = new TreeMap<>();
        rungs.forEach((level, commands) -> {
            // Empty lists are dropped so floor lookup falls to the rung below. For example,
            // {1:[kick], 3:[]} gives level 3 the kick rung.
            if (!commands.isEmpty()) {
                copy.put(level, List.copyOf(commands));
            }
        });
        rungs = Collections.unmodifiableNavigableMap(copy);
    }

    public static LadderRungs of(final Map<Integer, List<String>> rungs) {
        return new LadderRungs(new TreeMap<>(rungs));
    }

    /** The shipped defaults: a bare kick at level one, escalating to an animated ban at two. */
    public static LadderRungs pluginDefaults() {
        return of(Map.of(
                1, List.of("kick {PLAYER} MLSAC Detection (VL:{VL})"),
                2, List.of("{ANIMATION} ban {PLAYER} Cheating (MLSAC VL:{VL})",
                        "broadcast {PLAYER} was punished by MLSAC")));
    }

    /** The commands of the highest rung at or below the level, or empty beneath the first rung. */
    public Optional<List<String>> rungFor(final int offenceLevel) {
        // With the defaults, level 0 gives empty, level 1 the kick, and level 5 the level-2 rung.
        return Optional.ofNullable(this.rungs.floorEntry(offenceLevel)).map(Map.Entry::getValue);
    }

    /** The top rung and its level. */
    public Optional<Map.Entry<Integer, List<String>>> top() {
        // The last entry is the highest level, which is empty only when no rung remains.
        return Optional.ofNullable(this.rungs.lastEntry());
    }

    public boolean isEmpty() {
        return this.rungs.isEmpty();
    }
}

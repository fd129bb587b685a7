package italy.mlsac.net.suppression.lag.runtime;

import italy.mlsac.net.suppression.motion.WorldPoint;

import java.util.EnumSet;
import java.util.Set;

/**
 * Everything a per-tick effect needs to know about one tick of one suspect.
 *
 * @param now        clock of the tick
 * @param tick       tick counter
 * @param position   where the suspect is
 * @param grounded   whether the suspect is on the ground this tick
 * @param pitch      current view pitch
 * @param fallBlocks fall distance this tick
 * @param conditions physical states active this tick
 */
public record TickFrame(
        long now,
        long tick,
        WorldPoint position,
        boolean grounded,
        double pitch,
        float fallBlocks,
        Set<BodyCondition> conditions) {

    public TickFrame {
        // EnumSet.copyOf rejects an empty collection that is not an EnumSet, so an empty set takes
        // Set.of(). Either way the result is unmodifiable.
        conditions = conditions.isEmpty() ? Set.of() : Set.copyOf(EnumSet.copyOf(conditions));
    }

    /** Whether any of the listed conditions holds. */
    public boolean holdsAnyOf(Set<BodyCondition> wanted) {
        // An empty wanted set always yields false.
        for (BodyCondition condition : wanted) {
            if (conditions.contains(condition)) {
                return true;
            }
        }
        return false;
    }
}

/*
 * Keeps at most 11 positions in arrival order and drops the oldest on overflow. Lookups either
 * count back from the newest entry or scan from newest to oldest for the first predicate match.
 */
package italy.mlsac.net.suppression.lag.motion;

import italy.mlsac.net.suppression.motion.WorldPoint;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;

/** 玩家位置的有界历史（最新在尾），供瞬移回滚取用。 */
public final class PositionHistory {
    /** 历史容量。 */
    public static final int CAPACITY = 11;

    private final List<WorldPoint> entries = new ArrayList<>(CAPACITY);

    public void append(WorldPoint position) {
        if (entries.size() >= CAPACITY) {
            // Removing index 0 shifts the list, so the newest entry stays at the tail.
            entries.remove(0);
        }
        entries.add(position);
    }

    /** 最新一条满足条件的位置。 */
    public Optional<WorldPoint> newestMatching(Predicate<WorldPoint> wanted) {
        for (int index = entries.size() - 1; index >= 0; index--) {
            WorldPoint entry = entries.get(index);
            if (wanted.test(entry)) {
                return Optional.of(entry);
            }
        }
        return Optional.empty();
    }

    /** 若干刻之前的位置；历史尚不足时为空。 */
    public Optional<WorldPoint> ticksBack(int ticks) {
        // Offset 0 is the newest entry; with 5 entries, ticksBack(4) returns the oldest and
        // ticksBack(5) is empty.
        if (entries.size() <= ticks) {
            return Optional.empty();
        }
        return Optional.of(entries.get(entries.size() - 1 - ticks));
    }

    public int size() {
        return entries.size();
    }

    public void clear() {
        entries.clear();
    }
}

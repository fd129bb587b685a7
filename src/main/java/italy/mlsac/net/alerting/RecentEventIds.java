package italy.mlsac.net.alerting;

import java.util.ArrayDeque;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

/**
 * A bounded set of remembered event identifiers: {@link #firstSighting} is
 * true exactly once per id among the most recent {@code capacity} distinct
 * ids, forgetting the oldest id past that. A null id counts as the empty id.
 */
final class RecentEventIds {

    private final int capacity;
    private final Set<String> known = new HashSet<>();
    private final ArrayDeque<String> arrival = new ArrayDeque<>();

    RecentEventIds(int capacity) {
        this.capacity = capacity;
    }

    /** True only for the first sighting of {@code eventId} since it left the window. */
    synchronized boolean firstSighting(String eventId) {
        String key = Objects.requireNonNullElse(eventId, "");
        // A duplicate does not refresh its position, so eviction follows first arrival, not the
        // latest sighting.
        if (!known.add(key)) {
            return false;
        }
        arrival.addLast(key);
        // With capacity 2048, the 2049th distinct id evicts the oldest, which then counts as new
        // if it arrives again.
        if (arrival.size() > capacity) {
            known.remove(arrival.removeFirst());
        }
        return true;
    }
}

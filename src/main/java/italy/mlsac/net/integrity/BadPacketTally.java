package italy.mlsac.net.integrity;

import italy.mlsac.net.config.integrity.BadPacketSettings;
import italy.mlsac.net.detection.BadPacketKind;

import java.util.ArrayDeque;
import java.util.EnumMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Counts bad packets per player and kind inside a sliding window, and answers
 * whether this one is the crossing that strikes.
 *
 * <p>After a strike, the next one waits for the strike interval while the
 * count keeps rising.
 */
public final class BadPacketTally {

    /** Cap on timestamps kept per kind. */
    static final int REMEMBERED_PER_KIND = 1024;

    /**
     * The outer map is concurrent, but the per-player EnumMap is not, so every access to it locks
     * that map.
     */
    private final Map<UUID, Map<BadPacketKind, Track>> tracks = new ConcurrentHashMap<>();

    /**
     * @param player whose packet this is
     * @param kind the kind of bad packet
     * @param now milliseconds of the observation
     * @param settings window, alert threshold and strike interval
     * @return how many were seen recently of this kind, and whether this is the
     *         crossing that strikes
     */
    public TallyReading observe(UUID player, BadPacketKind kind, long now, BadPacketSettings settings) {
        Map<BadPacketKind, Track> kinds = tracks.computeIfAbsent(player, id -> new EnumMap<>(BadPacketKind.class));
        Track track;
        synchronized (kinds) {
            // The map lock covers only the lookup. Counting is serialised by each Track's own
            // lock, so different kinds do not wait on each other.
            track = kinds.computeIfAbsent(kind, ignored -> new Track());
        }
        return track.observe(now, settings);
    }

    /** Retires a departing player's counts. */
    public void forget(UUID player) {
        tracks.remove(player);
    }

    /** Retires all counts. */
    public void clear() {
        tracks.clear();
    }

    private static final class Track {
        private final ArrayDeque<Long> seenAt = new ArrayDeque<>();
        /**
         * This flag is never cleared, so after the first strike the interval always applies until
         * the player is forgotten.
         */
        private boolean struck;
        private long struckAt;

        synchronized TallyReading observe(long now, BadPacketSettings settings) {
            // An entry exactly one window old drops out. With a 1000 ms window, a packet seen at 0
            // no longer counts at 1000.
            while (!seenAt.isEmpty() && now - seenAt.peekFirst() >= settings.windowMillis()) {
                seenAt.removeFirst();
            }
            // Dropping the oldest entry caps the count at 1024 even inside the window, so a
            // threshold above 1024 is never reached.
            if (seenAt.size() == REMEMBERED_PER_KIND) {
                seenAt.removeFirst();
            }
            seenAt.addLast(now);

            int count = seenAt.size();
            // The first strike needs only the threshold, and later strikes also need the interval.
            // With threshold 5 and interval 10000 ms, the fifth packet at 0 strikes, one at 2000
            // does not, and one at 10000 with count at least 5 does.
            boolean strikes = count >= settings.alertThreshold()
                    && (!struck || now - struckAt >= settings.strikeIntervalMillis());
            if (strikes) {
                struck = true;
                struckAt = now;
            }
            return new TallyReading(count, strikes);
        }
    }
}

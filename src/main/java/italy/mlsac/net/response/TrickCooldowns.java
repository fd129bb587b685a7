package italy.mlsac.net.response;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/** Per-player, per-trick rest between firings. */
public final class TrickCooldowns {

    private final Map<Key, Long> readyAt = new ConcurrentHashMap<>();

    /**
     * Is a trick off its rest?
     *
     * @param player the suspect
     * @param type the trick's action type
     * @param clockMillis now
     * @return true when the trick may fire
     */
    public boolean ready(final java.util.UUID player, final String type, final long clockMillis) {
        // Keys compare by player and type, so each type rests separately. Two stanzas of the same
        // type share one rest.
        final Long until = readyAt.get(new Key(player, type));
        // The trick is ready again at exactly the stored instant.
        return until == null || clockMillis >= until;
    }

    /**
     * Put a trick onto its rest once it has acted.
     *
     * @param player the suspect
     * @param type the trick's action type
     * @param restSeconds the configured rest (zero or negative sets no rest)
     * @param clockMillis now
     */
    public void start(
            final java.util.UUID player, final String type, final int restSeconds,
            final long clockMillis) {
        if (restSeconds > 0) {
            // Example: a rest of 5 at 1000 gives ready at 6000. A later start overwrites the
            // earlier one. Expired entries are only removed by forget or clear.
            readyAt.put(new Key(player, type), clockMillis + restSeconds * 1000L);
        }
    }

    /** A player left: drop their rests so a rejoin starts clean. */
    public void forget(final java.util.UUID player) {
        // This scans every entry, because keys are per player and type.
        readyAt.keySet().removeIf(key -> key.player().equals(player));
    }

    /** Forget every rest. */
    public void clear() {
        readyAt.clear();
    }

    private record Key(java.util.UUID player, String type) {
    }
}

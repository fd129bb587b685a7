package italy.mlsac.net.punishment;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Per-player escalation throttle: after a recorded punishing rung, further punishing rungs for the
 * same player are blocked for a fixed window.
 */
public final class PunishCooldown {

    /** The escalation cooldown, milliseconds. */
    static final long WINDOW_MILLIS = 5_000L;

    private final Map<UUID, Long> lastPunishingRung = new ConcurrentHashMap<>();

    /**
     * {@code true} when the player refired inside the window; checking changes nothing.
     */
    public boolean blocks(final UUID player, final long clockMillis) {
        final Long last = this.lastPunishingRung.get(player);
        // The comparison is strict: anchored at 10,000 ms, a refire at 14,999 is blocked and one
        // at 15,000 passes. A clock that moved backwards gives a negative gap and blocks.
        return last != null && clockMillis - last < WINDOW_MILLIS;
    }

    /** Anchors the cooldown after a punishing rung. */
    public void record(final UUID player, final long clockMillis) {
        // This overwrites the previous anchor, so each record restarts the window.
        this.lastPunishingRung.put(player, clockMillis);
    }

    /** Forgets the player. */
    public void forget(final UUID player) {
        this.lastPunishingRung.remove(player);
    }

    /** Drops every anchor. */
    public void clear() {
        this.lastPunishingRung.clear();
    }
}

package italy.mlsac.net.scoring;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

/**
 * Asks the bypass permission check at most once per player within
 * {@link #KEEP_MILLIS} and reuses the answer in between.
 */
public final class BypassVerdictMemo {

    /** How long a cached answer is reused. */
    static final long KEEP_MILLIS = 5_000L;

    private final Predicate<UUID> permissionCheck;
    private final Map<UUID, Entry> entries = new ConcurrentHashMap<>();

    public BypassVerdictMemo(Predicate<UUID> permissionCheck) {
        this.permissionCheck = permissionCheck;
    }

    /** {@code true} when the player bypasses, asking the check at most
     * once a window per player. {@code clockMillis} is the caller's clock. */
    public boolean bypasses(UUID player, long clockMillis) {
        Entry cached = entries.get(player);
        // An entry asked at 1000 is reused up to 5999 and asked again at 6000.
        if (cached != null && clockMillis - cached.askedAtMillis() < KEEP_MILLIS) {
            return cached.bypass();
        }
        // Check and store are not one atomic step. Two threads can both ask; the later put wins,
        // and both callers get their own answer.
        boolean bypass = permissionCheck.test(player);
        entries.put(player, new Entry(bypass, clockMillis));
        return bypass;
    }

    /** Drops the player's entry. Idempotent. */
    public void forget(UUID player) {
        // Removing an absent player is a no-op.
        entries.remove(player);
    }

    private record Entry(boolean bypass, long askedAtMillis) {
    }
}

package italy.mlsac.net.restore;

import java.util.Map;
import java.util.OptionalLong;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.LongSupplier;

/**
 * The two gates a restore passes: the per-staff and per-target cooldowns,
 * and the in-progress lock per target.
 */
public final class RestorePace {

    static final long STAFF_GAP_MILLIS = 5_000L;
    static final long TARGET_GAP_MILLIS = 30_000L;

    private final LongSupplier wallMillis;

    private final Map<String, Long> staffTimes = new ConcurrentHashMap<>();
    private final Map<UUID, Long> targetTimes = new ConcurrentHashMap<>();
    private final Map<UUID, Boolean> running = new ConcurrentHashMap<>();

    public RestorePace(final LongSupplier wallMillis) {
        this.wallMillis = wallMillis;
    }

    /**
     * The seconds to wait for this staff–target pair, or empty when both
     * cooldowns are clear, in which case both are stamped. Checked and
     * stamped under one lock.
     */
    synchronized OptionalLong waitSeconds(final String staff, final UUID target) {
        final long now = wallMillis.getAsLong();
        final long staffWait = remaining(staffTimes.get(staff), STAFF_GAP_MILLIS, now);
        final long targetWait = remaining(targetTimes.get(target), TARGET_GAP_MILLIS, now);

        // The longer wait is reported, and neither map is stamped on refusal.
        final long wait = Math.max(staffWait, targetWait);
        if (wait > 0L) {
            // This rounds up. Example: 4001 ms left gives 5 seconds, so a real wait never shows as
            // 0.
            return OptionalLong.of((wait + 999L) / 1000L);
        }

        // Both cooldowns are stamped together, only when both are clear.
        staffTimes.put(staff, now);
        targetTimes.put(target, now);
        // Stamps older than their gap already read as no wait. Dropping them keeps the maps
        // limited to recent use.
        prune(now);
        return OptionalLong.empty();
    }

    boolean begin(final UUID target) {
        // putIfAbsent is atomic, so exactly one caller gets true. Each true must be paired with
        // end, or the target stays locked.
        return running.putIfAbsent(target, Boolean.TRUE) == null;
    }

    void end(final UUID target) {
        running.remove(target);
    }

    private void prune(final long now) {
        staffTimes.values().removeIf(time -> now - time >= STAFF_GAP_MILLIS);
        targetTimes.values().removeIf(time -> now - time >= TARGET_GAP_MILLIS);
    }

    private static long remaining(final Long last, final long gap, final long now) {
        // Example: last 1000, gap 5000, now 3000 gives 3000. A clock that moves backwards
        // lengthens the wait.
        return last == null ? 0L : Math.max(0L, last + gap - now);
    }
}

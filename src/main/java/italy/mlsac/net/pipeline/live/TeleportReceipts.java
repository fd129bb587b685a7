/*
 * Tracks, per player, teleport ids that were sent but not yet confirmed, each stamped with the
 * clock reading at sending. sent records an id after evicting expired receipts, then trims the map
 * to capacity. accept removes the id and succeeds only if it was pending and is still within its
 * lifetime. Each player's map serves as its own lock, while the outer concurrent map holds all
 * players.
 */
package italy.mlsac.net.pipeline.live;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.LongSupplier;

/**
 * Receipts for teleport ids, pending until confirmed, bounded in count and age against
 * fabricated or stale confirmations.
 */
public final class TeleportReceipts {
    private static final int CAPACITY = 32;
    /**
     * Thirty seconds, provided the clock counts nanoseconds; both sent and accept compare clock
     * differences against this value.
     */
    private static final long LIFETIME_NANOS = 30L * 1_000_000_000L;

    private final Map<UUID, LinkedHashMap<Integer, Long>> pending = new ConcurrentHashMap<>();
    private final LongSupplier clock;

    public TeleportReceipts(final LongSupplier clock) {
        this.clock = clock;
    }

    public void sent(final UUID player, final int id) {
        // A LinkedHashMap keeps insertion order, so its first key is the oldest receipt.
        // Re-sending a pending id refreshes its time but keeps its original position.
        final LinkedHashMap<Integer, Long> receipts = this.pending.computeIfAbsent(player, p -> new LinkedHashMap<>());
        synchronized (receipts) {
            final long now = this.clock.getAsLong();
            // Uses differences rather than absolute readings. For example, a receipt stamped at 0
            // is dropped by a sent at 31e9, because 31e9 - 0 > 30e9.
            receipts.entrySet().removeIf(entry -> now - entry.getValue() > LIFETIME_NANOS);
            receipts.put(id, now);
            while (receipts.size() > CAPACITY) {
                // With 33 receipts, this removes the first-inserted one and stops at 32.
                receipts.remove(receipts.keySet().iterator().next());
            }
        }
    }

    public boolean accept(final UUID player, final int id) {
        final LinkedHashMap<Integer, Long> receipts = this.pending.get(player);
        // A player with no map, whether never sent to or forgotten, is refused without taking any
        // lock.
        if (receipts == null) return false;
        synchronized (receipts) {
            final Long sentAt = receipts.remove(id);
            // The id is removed even when expired, so each receipt confirms at most once. A
            // confirmation exactly 30e9 after sending still passes, because the check is <=.
            return sentAt != null && this.clock.getAsLong() - sentAt <= LIFETIME_NANOS;
        }
    }

    public void forget(final UUID player) {
        this.pending.remove(player);
    }

    public void clear() {
        this.pending.clear();
    }
}

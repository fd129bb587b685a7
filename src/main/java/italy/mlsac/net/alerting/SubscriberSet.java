package italy.mlsac.net.alerting;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.LongSupplier;

/// A set of subscribers. Each member id is guaranteed distinct within the set.
///
/// Membership checks, adds and removes touch the live set directly; the toggle does its check-then-flip under one lock so a simultaneous
/// double toggle cannot lose an update. Toggles are rate limited: each accepted request stamps the member's last-accepted instant, and a
/// request inside the guard window is dropped as a whole -- it neither flips nor resets the stamp.
public final class SubscriberSet {

    /// The rate-limit window for toggle requests, in nanoseconds.
    public static final long REPEAT_GUARD_NANOS = 1_500_000_000L;

    /**
     * Concurrent sets let add, remove and contains run without taking the toggle lock.
     */
    private final Set<UUID> members = ConcurrentHashMap.newKeySet();
    private final Map<UUID, Long> lastToggle = new ConcurrentHashMap<>();
    private final LongSupplier nanos;

    public SubscriberSet() {
        this(System::nanoTime);
    }

    /// Injects the clock the guard reads from.
    public SubscriberSet(LongSupplier nanos) {
        this.nanos = nanos;
    }

    public void add(UUID player) {
        // Adding leaves no stamp, so a toggle right after an add is not guarded.
        members.add(player);
    }

    public void remove(UUID player) {
        members.remove(player);
        lastToggle.remove(player);
    }

    /// Toggles membership and returns the new state. A request that lands inside the guard window of the player's last *accepted* toggle is
    /// ignored outright: it does not flip the state and does not reset the window.
    public synchronized boolean toggle(UUID player) {
        long at = nanos.getAsLong();
        Long last = lastToggle.get(player);
        // Compares a difference of readings, as nanoTime requires. Example: last accepted at 1.0
        // s, request at 2.0 s gives 1e9 < 1.5e9, so it is dropped and the current state is
        // returned. A request at 2.6 s is accepted.
        if (last != null && at - last < REPEAT_GUARD_NANOS)
            return members.contains(player);
        // Only accepted requests stamp, so repeated dropped requests cannot keep extending the
        // window.
        lastToggle.put(player, at);
        // remove reports whether the player was present: present means the toggle turns it off.
        if (members.remove(player)) return false;
        members.add(player);
        return true;
    }

    public boolean contains(UUID player) {
        return members.contains(player);
    }

    public boolean isEmpty() {
        return members.isEmpty();
    }

    public List<UUID> members() {
        // Returns an immutable snapshot, so callers can iterate while the live set changes.
        return List.copyOf(members);
    }

    public void clear() {
        members.clear();
        lastToggle.clear();
    }
}

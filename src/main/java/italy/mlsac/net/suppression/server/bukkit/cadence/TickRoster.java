package italy.mlsac.net.suppression.server.bukkit.cadence;

import italy.mlsac.net.suppression.effect.EffectSnapshot;
import italy.mlsac.net.suppression.server.EffectWatcher;
import italy.mlsac.net.suppression.time.MonotonicClock;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The only players worth ticking: those whose effect snapshot needs tick work. The roster keeps
 * each member's snapshot, and {@link #settle} drops a member once their snapshot no longer needs
 * tick work.
 */
public final class TickRoster implements EffectWatcher {

    private final MonotonicClock clock;
    private final Map<UUID, EffectSnapshot> watched = new ConcurrentHashMap<>();

    public TickRoster(MonotonicClock clock) {
        this.clock = clock;
    }

    @Override
    public void effectsChanged(UUID player, EffectSnapshot snapshot) {
        // A member is only added by a snapshot that needs tick work at this instant.
        if (snapshot.lagLevels(clock.clockMillis()).needsTickWork()) {
            watched.put(player, snapshot);
        } else {
            // A snapshot without tick work replaces an existing member's snapshot and leaves
            // settle to drop them. It never adds a new member.
            watched.computeIfPresent(player, (uuid, previous) -> snapshot);
        }
    }

    public boolean watches(UUID player) {
        return watched.containsKey(player);
    }

    public List<UUID> members() {
        // Returns a copy, so callers can iterate while members change.
        return List.copyOf(watched.keySet());
    }

    /**
     * Drops the player once no tick work remains. Only the snapshot that was just evaluated is
     * removed, so an effect that raced in between the tick and this check survives it.
     */
    public void settle(UUID player, long nowMillis) {
        EffectSnapshot snapshot = watched.get(player);
        if (snapshot != null && !snapshot.lagLevels(nowMillis).needsTickWork()) {
            watched.remove(player, snapshot);
        }
    }

    public void drop(UUID player) {
        // Unlike settle, this removes the member whatever snapshot is held.
        watched.remove(player);
    }

    public void clear() {
        watched.clear();
    }
}

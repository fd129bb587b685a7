package italy.mlsac.net.response;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The damage reductions currently running, per player.
 *
 * <p>When a player's buffer climbs through a configured bar, incoming
 * damage is softened for the configured seconds afterwards.</p>
 */
public final class DamageReductions {

    /** A multiplier this close to 1.0 builds no handicap at all. */
    static final double IGNORED_MULTIPLIER = 0.9999;

    private final Map<UUID, Reduction> active = new ConcurrentHashMap<>();

    /**
     * Offer a reduction for a player. Only a stronger one, or one that
     * would run longer, replaces what is already running.
     */
    public void offer(
            final java.util.UUID player, final double percent,
            final long expiresAtMillis, final long clockMillis) {
        // compute is atomic per key, so two concurrent offers for one player cannot interleave.
        // The running entry survives only while it has not ended, is not weaker and does not end
        // sooner. Anything else, including any expired entry, is replaced.
        active.compute(player, (ignored, current) -> {
            if (current != null
                && current.endsAtMillis() > clockMillis
                && !(percent > current.percent())
                && expiresAtMillis <= current.endsAtMillis()) {
                return current;
            }
            return new Reduction(percent, expiresAtMillis);
        });
    }

    /**
     * The damage multiplier for a player right now: 1.0 when nothing is
     * running, else {@code 1 − percent/100}. A result at or above
     * {@link #IGNORED_MULTIPLIER} is treated as none.
     */
    public double multiplier(final java.util.UUID player, final long clockMillis) {
        final Reduction reduction = active.get(player);
        // Expired entries stay in the map until the next offer, forget or clear. Until then they
        // read as no reduction.
        if (reduction == null || reduction.endsAtMillis() <= clockMillis) {
            return 1.0;
        }
        // Example: 35 percent gives 0.65. A percent above 100 would go negative, so it is clamped
        // to 0, which removes all damage.
        final double multiplier = Math.max(0.0, 1.0 - reduction.percent() / 100.0);
        // Example: a 0.005 percent cut gives 0.99995, which is reported as 1.0.
        return multiplier >= IGNORED_MULTIPLIER ? 1.0 : multiplier;
    }

    /** A player left: drop the reduction so a rejoin starts clean. */
    public void forget(final java.util.UUID player) {
        active.remove(player);
    }

    /** Drop every running reduction. */
    public void clear() {
        active.clear();
    }

    private record Reduction(double percent, long endsAtMillis) {
    }
}

package italy.mlsac.net.suppression.lag.runtime;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Shared PvP clock for combat-aware lag effects.
 *
 * <p>A suspect counts as in combat for five seconds after it last attacked or
 * was hurt by a player.
 */
public final class CombatLedger {

    public static final long COMBAT_WINDOW_MILLIS = 5_000L;

    private final Map<UUID, Long> lastCombat = new ConcurrentHashMap<>();

    /** The suspect attacked. */
    public void attacked(UUID suspectId, long now) {
        // Taking the max keeps the latest time even if an older timestamp is reported after a
        // newer one.
        lastCombat.merge(suspectId, now, Math::max);
    }

    /** A player damaged the suspect. */
    public void hurtByPlayer(UUID suspectId, long now) {
        lastCombat.merge(suspectId, now, Math::max);
    }

    public boolean engagedInFight(UUID suspectId, long now) {
        Long last = lastCombat.get(suspectId);
        // The window is exclusive. After an attack at 10,000 the suspect is in combat through
        // 14,999 and calm at 15,000.
        return last != null && now - last < COMBAT_WINDOW_MILLIS;
    }

    public void forget(UUID suspectId) {
        lastCombat.remove(suspectId);
    }

    public void clear() {
        lastCombat.clear();
    }
}

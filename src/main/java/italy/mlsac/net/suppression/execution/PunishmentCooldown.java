/*
 * Tracks, per suspect, the wall-clock time of the last punishing command list and blocks another
 * such list within COOLDOWN_MILLIS.
 */
package italy.mlsac.net.suppression.execution;

import italy.mlsac.net.suppression.time.WallClock;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class PunishmentCooldown {

    public static final long COOLDOWN_MILLIS = 5_000;

    private final WallClock clock;
    private final Map<UUID, Long> lastPunishingStage = new ConcurrentHashMap<>();

    public PunishmentCooldown(WallClock clock) {
        this.clock = clock;
    }

    public boolean blocks(UUID suspectId) {
        Long last = lastPunishingStage.get(suspectId);
        // The comparison is strictly less than: a time recorded at 1_000_000 blocks at 1_004_999
        // and lets through at 1_005_000. A suspect with no record is never blocked.
        return last != null && clock.epochMillis() - last < COOLDOWN_MILLIS;
    }

    public void record(UUID suspectId) {
        lastPunishingStage.put(suspectId, clock.epochMillis());
    }

    public void forget(UUID suspectId) {
        lastPunishingStage.remove(suspectId);
    }

    public void clear() {
        lastPunishingStage.clear();
    }
}

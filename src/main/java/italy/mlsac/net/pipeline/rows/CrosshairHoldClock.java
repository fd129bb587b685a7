package italy.mlsac.net.pipeline.rows;

import java.util.Objects;
import java.util.UUID;

/**
 * How long the crosshair has stayed on the same player, and for how many consecutive rows the main eye ray has hit it.
 */
final class CrosshairHoldClock {

    private static final int SATURATION = 255;

    private UUID crosshairVictim;
    private long since;
    private int onTargetCount;
    private long onTargetSince;

    // Returns whether the crosshair moved to a different player this row.
    boolean update(UUID selected, long now, boolean mainEyeHit) {
        // Objects.equals lets a null selection compare, so moving from a player to none counts as
        // a change.
        boolean changed = !Objects.equals(selected, crosshairVictim);
        if (changed) {
            crosshairVictim = selected;
            since = now;
            // A switch restarts the streak; a main eye hit on the same row then counts it as 1.
            onTargetCount = 0;
        }

        if (mainEyeHit) {
            // The start is stamped only on the first hit, so millis covers the whole streak.
            if (onTargetCount == 0) {
                onTargetSince = now;
            }
            onTargetCount = Math.min(SATURATION, onTargetCount + 1);
        } else {
            onTargetCount = 0;
        }
        return changed;
    }

    /**
     * Since is left as is. lockedOnMillis reads -1 until update picks a player again.
     */
    void forget() {
        crosshairVictim = null;
        onTargetCount = 0;
    }

    double lockedOnMillis(long now) {
        return crosshairVictim == null ? -1.0 : (now - since) / 1_000_000.0;
    }

    OnTarget onTarget(long now) {
        return new OnTarget(onTargetCount, onTargetCount > 0 ? (now - onTargetSince) / 1_000_000.0 : 0.0);
    }
}

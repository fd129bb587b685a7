/*
 * Holds GroundLag's baseline between ticks: the last position, the last ground flag and the count
 * of consecutive airborne ticks. previousOnGround must be read and advanceAirborne called before
 * remember, since remember overwrites the baseline.
 */
package italy.mlsac.net.suppression.lag.motion;

import italy.mlsac.net.suppression.motion.WorldPoint;

import java.util.Optional;

/** 地面欺骗的可变状态：上一刻地面态与位置、已连续空中的刻数。 */
public final class GroundState {
    private WorldPoint previous;
    private boolean previousOnGround = true;
    private int airborneTicks;

    public Optional<WorldPoint> previous() {
        return Optional.ofNullable(previous);
    }

    public boolean previousOnGround() {
        return previousOnGround;
    }

    /** 把本刻并入空中计时并返回新计数：落地清零、腾空递增。 */
    public int advanceAirborne(boolean grounded) {
        // Three airborne ticks in a row return 1, 2, 3; a grounded tick returns 0.
        airborneTicks = grounded ? 0 : airborneTicks + 1;
        return airborneTicks;
    }

    public int airborneTicks() {
        return airborneTicks;
    }

    public void resetAirborne() {
        airborneTicks = 0;
    }

    public void remember(WorldPoint position, boolean grounded) {
        previous = position;
        previousOnGround = grounded;
    }

    /**
     * Unlike resetAirborne, this also drops the baseline, so the next tick makes no height
     * comparison.
     */
    public void reset() {
        previous = null;
        previousOnGround = true;
        airborneTicks = 0;
    }
}

/*
 * Decides one tick's upward pulse. A player who just left the ground while rising more than 0.2
 * gets the strength's jump-start value. Otherwise an airborne player gets the air value on a
 * periodic schedule of airborne ticks. Either value is kept only if it is strictly below this
 * tick's rise.
 */
package italy.mlsac.net.suppression.lag.motion;

import italy.mlsac.net.suppression.lag.GroundStrength;
import italy.mlsac.net.suppression.motion.Vec3;

import java.util.OptionalDouble;

/** 地面欺骗的脉冲算法：由跳跃起跳与空中流逝推算向上脉冲。 */
public final class GroundPulseRule {
    /** 起跳识别的最小上升位移。 */
    private static final double JUMP_START_RISE = 0.2;

    /** 基于本刻位移与空中时长计算要注入的向上速度；不适用或不小于本刻上升量时为空。 */
    public OptionalDouble pulseFor(GroundStep step, GroundStrength strength) {
        OptionalDouble candidate = candidate(step, strength);
        // Drops a candidate at or above the observed rise; with a rise of 0.42, a candidate of 0.3
        // passes and a candidate of 0.5 yields empty.
        if (candidate.isPresent() && candidate.getAsDouble() < step.verticalDelta()) {
            return candidate;
        }
        return OptionalDouble.empty();
    }

    /** 把向上速度包成输出值。 */
    public Vec3 velocity(double vertical) {
        return new Vec3(0.0, vertical, 0.0);
    }

    private static OptionalDouble candidate(GroundStep step, GroundStrength strength) {
        if (step.wasOnGround() && !step.grounded() && step.verticalDelta() > JUMP_START_RISE) {
            return OptionalDouble.of(strength.jumpStartVertical());
        }
        int airborne = step.airborneTicks();
        // With firstAirTick 3 and airPeriodTicks 4, pulses fall on airborne ticks 3, 7, 11 and so
        // on.
        if (!step.grounded()
                && airborne >= strength.firstAirTick()
                && (airborne - strength.firstAirTick()) % strength.airPeriodTicks() == 0) {
            return OptionalDouble.of(strength.airVertical());
        }
        return OptionalDouble.empty();
    }
}

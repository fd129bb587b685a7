/*
 * Draws one view turn. The yaw is a magnitude between the strength's bounds in a random direction.
 * The pitch offset lies within plus or minus the span, and the resulting pitch is clamped to ±90.
 */
package italy.mlsac.net.suppression.lag.motion;

import italy.mlsac.net.suppression.chance.EngineRandom;
import italy.mlsac.net.suppression.lag.RotateStrength;

/** 旋转欺骗的一轮转动抽取：yaw 随机取向一侧的幅度，pitch 在跨度内抖动且越界时夹紧。 */
public final class TurnRoll {
    /** 视角俯仰的极限（上/下）。 */
    private static final double PITCH_LIMIT = 90.0;

    private final EngineRandom random;

    public TurnRoll(EngineRandom random) {
        this.random = random;
    }

    public Turn roll(RotateStrength strength, double currentPitch) {
        double sign = random.nextUnit() < 0.5 ? 1.0 : -1.0;
        double yaw = sign * random.uniform(strength.yawMin(), strength.yawMax());
        double pitch = random.uniform(-strength.pitchSpan(), strength.pitchSpan());
        // 夹到 ±90 后按实际落点反算 delta。
        double target = Math.max(-PITCH_LIMIT, Math.min(PITCH_LIMIT, currentPitch + pitch));
        // At a current pitch of 85, an offset of 10 clamps to 90, so the returned pitch delta is
        // 5.
        return new Turn(yaw, target - currentPitch);
    }
}

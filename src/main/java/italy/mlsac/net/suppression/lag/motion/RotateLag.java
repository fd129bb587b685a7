/*
 * Turns the player's view by a random yaw and pitch whenever its interval schedule fires, without
 * moving them. Each tick it refreshes the schedule from the strength for the scene's level. It
 * acts only when the schedule is due, movement is not paused, the scene pursues the strength's
 * pursuit setting and no blocking condition holds. A firing draws a Turn from TurnRoll, sends it
 * with a fresh negative sync id and draws the next time. onInactive disarms the schedule.
 */
package italy.mlsac.net.suppression.lag.motion;

import italy.mlsac.net.suppression.chance.EngineRandom;
import italy.mlsac.net.suppression.lag.LagKind;
import italy.mlsac.net.suppression.lag.LagTable;
import italy.mlsac.net.suppression.lag.RotateStrength;
import italy.mlsac.net.suppression.lag.runtime.BodyCondition;
import italy.mlsac.net.suppression.lag.runtime.LagRuntime;
import italy.mlsac.net.suppression.lag.runtime.TickFrame;
import italy.mlsac.net.suppression.lag.runtime.TickLagEffect;
import italy.mlsac.net.suppression.lag.runtime.TickScene;

import java.util.EnumSet;
import java.util.Set;

/**
 * 旋转欺骗：按节拍注入一轮视角转动。
 *
 * <p>只转视角，不移动位置；强度只读，状态保存在 {@link LagRuntime} 中；节拍按区间随机抽取。
 */
public final class RotateLag implements TickLagEffect {
    private static final Set<BodyCondition> BLOCKING = EnumSet.of(
            BodyCondition.DEAD,
            BodyCondition.CREATIVE_OR_SPECTATOR,
            BodyCondition.SLEEPING);
    private final LagTable table;
    private final EngineRandom random;
    private final TurnRoll roll;

    public RotateLag(LagTable table, EngineRandom random, TurnRoll roll) {
        this.table = table;
        this.random = random;
        this.roll = roll;
    }

    @Override
    public LagKind kind() {
        return LagKind.ROTATE;
    }

    @Override
    public void advanceTick(TickScene scene) {
        TickFrame frame = scene.frame();
        RotateStrength strength = table.rotate(scene.level());
        RotateState state = scene.runtime().rotate();
        // Runs before the due check, so a level change can re-time a pending firing even on ticks
        // that end early.
        state.schedule().keepFor(frame.now(), strength.interval(), random);
        // A blocked or paused tick does not reschedule, so a due turn fires on the first later
        // tick that passes every check.
        if (!state.schedule().due(frame.now())
                || scene.movementPaused()
                || !scene.pursues(strength.pursuit())
                || frame.holdsAnyOf(BLOCKING)) {
            return;
        }
        Turn turn = roll.roll(strength, frame.pitch());
        scene.actuator().turnView(state.nextSyncId(), turn.yawDelta(), turn.pitchDelta());
        state.schedule().reschedule(frame.now(), random);
    }

    @Override
    public void onInactive(LagRuntime<?> runtime) {
        runtime.rotate().reset();
    }
}

/*
 * Injects upward velocity pulses by comparing the player's ground flag and height with the
 * previous tick. advanceTick reads the shared GroundState from the runtime, builds a GroundStep
 * from it for GroundPulseRule, and pushes any resulting pulse through the actuator. It then
 * records this tick's position and ground flag as the next baseline. When there is no earlier
 * point in the same world, or the tick is skipped, only the airborne counter is reset and the
 * position is recorded, so the next tick still has a valid baseline. onInactive clears the state
 * entirely.
 */
package italy.mlsac.net.suppression.lag.motion;

import italy.mlsac.net.suppression.lag.GroundStrength;
import italy.mlsac.net.suppression.lag.LagKind;
import italy.mlsac.net.suppression.lag.LagTable;
import italy.mlsac.net.suppression.lag.runtime.BodyCondition;
import italy.mlsac.net.suppression.lag.runtime.LagRuntime;
import italy.mlsac.net.suppression.lag.runtime.TickFrame;
import italy.mlsac.net.suppression.lag.runtime.TickLagEffect;
import italy.mlsac.net.suppression.lag.runtime.TickScene;
import italy.mlsac.net.suppression.motion.WorldPoint;

import java.util.EnumSet;
import java.util.Optional;
import java.util.OptionalDouble;
import java.util.Set;

/**
 * 地面欺骗：跨刻对比地面态与高度，按规则注入向上速度。
 *
 * <p>只读强度表，状态保存在运行时中；脉冲算法由 {@link GroundPulseRule} 给出。
 */
public final class GroundLag implements TickLagEffect {
    /**
     * Any of these conditions skips pulse computation for the tick, restarting the airborne count
     * while still refreshing the baseline.
     */
    private static final Set<BodyCondition> SKIPPING = EnumSet.of(
            BodyCondition.GLIDING,
            BodyCondition.SWIMMING,
            BodyCondition.IN_LIQUID,
            BodyCondition.CLIMBING,
            BodyCondition.FLYING,
            BodyCondition.IN_VEHICLE,
            BodyCondition.SLEEPING,
            BodyCondition.DEAD,
            BodyCondition.LEVITATING,
            BodyCondition.SLOW_FALLING,
            BodyCondition.RIPTIDE,
            BodyCondition.CREATIVE_OR_SPECTATOR);
    private final LagTable table;
    private final GroundPulseRule rule;

    public GroundLag(LagTable table, GroundPulseRule rule) {
        this.table = table;
        this.rule = rule;
    }

    @Override
    public LagKind kind() {
        return LagKind.GROUND;
    }

    @Override
    public void advanceTick(TickScene scene) {
        TickFrame frame = scene.frame();
        GroundState state = scene.runtime().ground();
        // A previous point from another world counts as absent, so a world change never yields a
        // height difference.
        Optional<WorldPoint> previous = state.previous().filter(point -> point.sameWorld(frame.position()));
        if (previous.isEmpty() || skipped(scene)) {
            state.resetAirborne();
            state.remember(frame.position(), frame.grounded());
            return;
        }
        // Positive when the player rose since the last tick; for example, y going from 64.0 to
        // 64.42 gives 0.42.
        double rise = frame.position().y() - previous.get().y();
        // Read before remember overwrites it, so it still describes the prior tick.
        boolean wasOnGround = state.previousOnGround();
        int airborne = state.advanceAirborne(frame.grounded());
        GroundStrength strength = table.ground(scene.level());
        OptionalDouble pulse = rule.pulseFor(
                new GroundStep(wasOnGround, frame.grounded(), rise, airborne), strength);
        if (pulse.isPresent()) {
            scene.actuator().pushVelocity(rule.velocity(pulse.getAsDouble()));
        }
        state.remember(frame.position(), frame.grounded());
    }

    @Override
    public void onInactive(LagRuntime<?> runtime) {
        runtime.ground().reset();
    }

    private static boolean skipped(TickScene scene) {
        return scene.movementPaused()
                || scene.frame().holdsAnyOf(SKIPPING)
                || scene.runtime().pauses().groundBlocked(scene.frame().tick());
    }
}

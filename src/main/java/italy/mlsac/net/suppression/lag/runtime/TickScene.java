package italy.mlsac.net.suppression.lag.runtime;

import italy.mlsac.net.suppression.lag.LagLevel;
import italy.mlsac.net.suppression.lag.Pursuit;

/**
 * One active tick of one suspect, as an effect sees it: the frame, the
 * suspect's level for the effect being driven, its runtime, its combat status,
 * and the actuator that moves its body.
 */
public record TickScene(TickFrame frame, LagLevel level, LagRuntime<?> runtime,
                        CombatStatus combat, LagActuator actuator) {

    public boolean movementPaused() {
        // Reads the shared pauses at this frame's tick, so it sees any change made earlier in the
        // same tick.
        return runtime.pauses().movementPaused(frame.tick());
    }

    public boolean engagedInFight() {
        return combat == CombatStatus.IN_COMBAT;
    }

    /** Whether a pursuit's combat condition holds this tick. */
    public boolean pursues(Pursuit pursuit) {
        // A pursuit that does not wait for a fight always holds. One that waits holds only while
        // IN_COMBAT.
        return !pursuit.waitsForFight() || engagedInFight();
    }
}

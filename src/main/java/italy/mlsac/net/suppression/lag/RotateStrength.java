package italy.mlsac.net.suppression.lag;

/**
 * The strength a {@code ROTATE} force runs at: the interval its turns fire on, the yaw range a turn
 * draws from, the pitch span, and the pursuit rule.
 */
public record RotateStrength(IntervalRange interval, double yawMin, double yawMax, double pitchSpan,
                             Pursuit pursuit) {
}

package italy.mlsac.net.suppression.lag;

/**
 * The strength a {@code SETBACK} warp runs at: the interval between warps, the bounded rewind
 * it tears back through, the reach band one warp stays inside, and the pursuit rule.
 */
public record SetbackStrength(IntervalRange interval, int rewindTicks, SnapReach reach, Pursuit pursuit) {
}

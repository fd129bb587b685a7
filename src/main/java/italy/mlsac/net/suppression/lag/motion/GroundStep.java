package italy.mlsac.net.suppression.lag.motion;

/** 地面欺骗单刻的输入：上一刻地面态、本刻落地与否、上升位移、本刻已连续的空中刻数（含本刻）。 */
public record GroundStep(boolean wasOnGround, boolean grounded, double verticalDelta, int airborneTicks) {}

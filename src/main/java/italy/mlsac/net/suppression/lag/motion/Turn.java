package italy.mlsac.net.suppression.lag.motion;

/** 一轮视角转动。 */
public record Turn(double yawDelta, double pitchDelta) {}

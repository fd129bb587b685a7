package italy.mlsac.net.pipeline.geometry;

/**
 * How an attack's shots sit relative to the target's hitbox, as measured by {@link HitMeasurer}.
 */
public record HitMeasurement(boolean valid, boolean crosshairOnBox, boolean strict, int eyeRaysLanded, boolean mainEyeHit, Vec3 hitRelative, double nearMissGap, double offsetInHalfWidths, double yawOffsetScaled, double pitchOffsetScaled, double inflation, double distance) {
  /**
   * Nothing measurable: a box was missing or the look was not finite.
   */
  public static final HitMeasurement INVALID = new HitMeasurement(false, false, false, 0, false, Vec3.ZERO, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0);
}

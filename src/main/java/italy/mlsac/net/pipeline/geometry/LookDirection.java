package italy.mlsac.net.pipeline.geometry;

/** The unit look vector for a Minecraft yaw and pitch in degrees: yaw 0 faces +Z, positive pitch looks down. */
public final class LookDirection {
  private LookDirection() {
  }

  /**
   * @param yaw yaw in degrees
   * @param pitch pitch in degrees
   */
  public static Vec3 of(final double yaw, final double pitch) {
    final double yawRad = Math.toRadians(yaw);
    final double pitchRad = Math.toRadians(pitch);
    final double cosPitch = Math.cos(pitchRad);
    return new Vec3(-Math.sin(yawRad) * cosPitch, -Math.sin(pitchRad), Math.cos(yawRad) * cosPitch);
  }
}

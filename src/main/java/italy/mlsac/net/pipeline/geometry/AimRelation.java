package italy.mlsac.net.pipeline.geometry;

import italy.mlsac.net.pipeline.numeric.AngleUnits;
import italy.mlsac.net.pipeline.numeric.AngleWrap;

/**
 * The angular offset between a look and the centre of a box.
 *
 * <p>This changes none of its inputs, so it is a pure function that can be computed once and shared.
 *
 * @param angle angular distance from the look direction to the aim point (deg)
 * @param lead signed horizontal angle from the direction of the aim point to the look yaw (deg)
 * @param verticalLead signed vertical angle from the direction of the aim point to the look pitch (deg)
 * @param relative aim point relative to the eye
 */
public record AimRelation(double angle, double lead, double verticalLead, Vec3 relative) {
  /** The neutral relation: no offset and a zero relative vector. */
  public static final AimRelation NONE =
      new AimRelation(0.0, 0.0, 0.0, Vec3.ZERO);

  private static final double DEGENERATE_LENGTH = 1.0E-6;

  /**
   * Derives the relation for {@code eye} looking ({@code yaw}, {@code pitch}) at {@code tight}'s
   * centre. When the centre lies on top of the eye there is no direction, so all angles read zero
   * and only the relative vector is kept.
   */
  public static AimRelation between(final Vec3 eye, final Box tight, final double yaw, final double pitch) {
    final Vec3 relative = tight.centre().minus(eye);
    final double length = relative.length();
    // Under 1.0E-6 blocks the offset has no usable direction, and dividing by the length would
    // magnify noise or divide by zero.
    if (length < DEGENERATE_LENGTH) {
      return new AimRelation(0.0, 0.0, 0.0, relative);
    }
    final Vec3 look = LookDirection.of(yaw, pitch);
    // Rounding can push the ratio slightly past ±1, and acos of such a value is NaN, so it is
    // clamped first.
    final double cosine = Math.max(-1.0, Math.min(1.0, look.dot(relative) / length));
    final double angle = AngleUnits.degrees(Math.acos(cosine));
    // Yaw is measured around Y from +Z, hence atan2(-x, z)
    final double aimedYaw = AngleUnits.degrees(Math.atan2(-relative.x(), relative.z()));
    // Only the yaw difference is wrapped; the pitch difference below is a plain subtraction.
    final double lead = AngleWrap.REMAINDER.apply(yaw - aimedYaw);
    // Pitch is measured downward, so a point above the eye reads negative
    final double aimedPitch = AngleUnits.degrees(-Math.atan2(relative.y(), relative.horizontalLength()));
    final double verticalLead = pitch - aimedPitch;
    return new AimRelation(angle, lead, verticalLead, relative);
  }
}

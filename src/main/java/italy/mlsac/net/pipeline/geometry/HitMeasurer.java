package italy.mlsac.net.pipeline.geometry;

import italy.mlsac.net.pipeline.numeric.AngleUnits;
import italy.mlsac.net.pipeline.numeric.AngleWrap;

/**
 * The hit geometry of one attack, measured against a possible box and a tight box.
 */
public final class HitMeasurer {
  /**
   * Shot-line origin heights above the feet, in blocks.
   */
  private static final double[] EYE_OFFSETS = {1.62, 1.27, 0.40};

  private static final double MINIMUM_CENTRE_DISTANCE = 1.0E-3;

  private static final double MINIMUM_ANGULAR_SIZE = 1.0E-6;

  /**
   * The look frames tried: the current look, last-packet yaw with current pitch, and the last-packet
   * look.
   */
  private static final int LOOKS = 3;

  private HitMeasurer() {
  }

  /**
   * The hit geometry of one attack against its box.
   *
   * @param feet the attacker's feet
   * @param eyeLift the eye height above the feet at this pose
   * @param look the look frames; a non-finite last-packet value falls back to the current one
   * @param possible the widest box the target may occupy
   * @param tight the tight box of the target
   */
  public static HitMeasurement measure(final Vec3 feet, final double eyeLift, final LookPair look,
      final Box possible, final Box tight) {
    // Only the current look must be finite; non-finite last-packet values are replaced below.
    if (possible == null || tight == null || !Double.isFinite(look.yaw()) || !Double.isFinite(look.pitch())) {
      return HitMeasurement.INVALID;
    }
    final double yawAtLastPacket = Double.isFinite(look.yawAtLastPacket()) ? look.yawAtLastPacket() : look.yaw();
    final double pitchAtLastPacket = Double.isFinite(look.pitchAtLastPacket()) ? look.pitchAtLastPacket() : look.pitch();
    final Vec3 centre = tight.centre();

    int eyeRaysLanded = 0;
    boolean anyTight = false;
    // The first tight entry found is kept as the measured point.
    Vec3 measuredHit = null;
    double bestOffsetAngle = Double.POSITIVE_INFINITY;
    double bestOffsetDistance = 0.0;

    for (int lookIndex = 0; lookIndex < LOOKS; lookIndex++) {
      // Look 0 uses the current yaw and pitch, look 1 the last-packet yaw with the current pitch,
      // and look 2 the last-packet yaw and pitch.
      final double yaw = lookIndex == 0 ? look.yaw() : yawAtLastPacket;
      final double pitch = lookIndex == 2 ? pitchAtLastPacket : look.pitch();
      final Vec3 shot = LookDirection.of(yaw, pitch);
      // There are three looks times three heights, so nine rays, and eyeRaysLanded lies between 0
      // and 9.
      for (final double lift : EYE_OFFSETS) {
        final double eyeY = feet.y() + lift;
        if (RayCast.hits(possible, feet.x(), eyeY, feet.z(), shot)) {
          eyeRaysLanded++;
        }
        // Once an entry point is known, only whether the tight box is hit matters.
        if (measuredHit == null) {
          final Vec3 entry = RayCast.entryOrNull(tight, new Vec3(feet.x(), eyeY, feet.z()), shot);
          if (entry != null) {
            anyTight = true;
            measuredHit = entry;
          }
        } else {
          anyTight = anyTight || RayCast.hits(tight, feet.x(), eyeY, feet.z(), shot);
        }
        final double dx = centre.x() - feet.x();
        final double dy = centre.y() - eyeY;
        final double dz = centre.z() - feet.z();
        final double distance = Math.sqrt(((dx * dx) + (dy * dy)) + (dz * dz));
        // Closer than 1.0E-3 the direction to the centre is undefined, so that eye gives no angle.
        if (distance > MINIMUM_CENTRE_DISTANCE) {
          // The ratio is clamped because rounding could take it past ±1 and make acos return NaN.
          final double aligned = Math.max(-1.0, Math.min(1.0, ((((shot.x() * dx) + (shot.y() * dy)) + (shot.z() * dz)) / distance)));
          final double offsetAngle = AngleUnits.degrees(Math.acos(aligned));
          if (offsetAngle < bestOffsetAngle) {
            bestOffsetAngle = offsetAngle;
            bestOffsetDistance = distance;
          }
        }
      }
    }
    final Vec3 primaryEye = new Vec3(feet.x(), feet.y() + eyeLift, feet.z());
    final Vec3 headlineShot = LookDirection.of(look.yaw(), look.pitch());

    Vec3 hitRelative = measuredHit;
    // The entry of the current look from the real eye takes precedence when it lands.
    final Vec3 primaryTight = RayCast.entryOrNull(tight, primaryEye, headlineShot);
    if (primaryTight != null) {
      hitRelative = primaryTight;
    }

    final double offsetInHalfWidths = offsetInHalfWidths(tight, bestOffsetAngle, bestOffsetDistance);
    final double[] axisOffsets = axisOffsets(tight, primaryEye, look.yaw(), look.pitch());
    // This is the sum of per-axis excess size, with each axis floored at zero. For example,
    // possible x 1.0 against tight x 0.6 adds 0.4.
    final double inflation = Math.max(0.0, possible.sizeX() - tight.sizeX())
        + Math.max(0.0, possible.sizeY() - tight.sizeY())
        + Math.max(0.0, possible.sizeZ() - tight.sizeZ());
    // The miss gap is computed only when no ray reached the tight box; otherwise it is 0.
    final double miss = anyTight ? 0.0
        : closestMiss(feet, tight, look.yaw(), look.pitch(), yawAtLastPacket, pitchAtLastPacket);

    // crosshairOnBox is true if any of the nine rays meets the possible box, while mainEyeHit
    // tests only the real eye with the current look.
    return new HitMeasurement(true, eyeRaysLanded > 0, anyTight, eyeRaysLanded,
        RayCast.hits(possible, primaryEye, headlineShot), hitRelative == null ? Vec3.ZERO : hitRelative.minus(centre),
        Double.isInfinite(miss) ? 0.0 : miss,
        offsetInHalfWidths, axisOffsets[0], axisOffsets[1], inflation, tight.gapTo(primaryEye));
  }

  private static double closestMiss(final Vec3 feet, final Box tight, final double yaw,
      final double pitch, final double yawAtLastPacket, final double pitchAtLastPacket) {
    double closest = Double.POSITIVE_INFINITY;
    for (int lookIndex = 0; lookIndex < LOOKS; lookIndex++) {
      final double aimYaw = lookIndex == 0 ? yaw : yawAtLastPacket;
      final double aimPitch = lookIndex == 2 ? pitchAtLastPacket : pitch;
      final Vec3 shot = LookDirection.of(aimYaw, aimPitch);
      for (final double lift : EYE_OFFSETS) {
        // Once a zero gap is found, the remaining rays are not searched.
        if (closest > 0.0) {
          closest = Math.min(closest, RayCast.miss(tight, new Vec3(feet.x(), feet.y() + lift, feet.z()), shot));
        }
      }
    }
    return closest;
  }

  /**
   * The best angle to the box's centre as a multiple of the angular radius its largest half-extent
   * spans at that distance. Zero means the look is centred.
   *
   * <p>Zero as well when no eye was far enough from the centre to measure an angle, or the angular
   * radius is negligible.
   */
  private static double offsetInHalfWidths(final Box tight, final double bestOffsetAngle, final double bestOffsetDistance) {
    if (Double.isInfinite(bestOffsetAngle)) {
      return 0.0;
    }
    final double half = Math.max(tight.sizeX(), Math.max(tight.sizeY(), tight.sizeZ())) / 2.0;
    // For example, half 0.9 at distance 3 gives about 16.7°, so a best angle of 8.35° reads 0.5.
    final double radius = AngleUnits.degrees(Math.atan2(half, bestOffsetDistance));
    if (radius <= MINIMUM_ANGULAR_SIZE) {
      return 0.0;
    }
    return bestOffsetAngle / radius;
  }

  /**
   * The look offset from the centre direction on each axis, as a multiple of the angular radius of
   * the matching extent — {@code [yaw, pitch]}, zeros when the centre is on top of the eye.
   *
   * <p>Yaw's radius uses the larger horizontal half-extent.
   */
  private static double[] axisOffsets(final Box tight, final Vec3 eye, final double yaw,
      final double pitch) {
    final Vec3 fromEyeToCentre = tight.centre().minus(eye);
    final double centreDistance = fromEyeToCentre.length();
    if (centreDistance < MINIMUM_CENTRE_DISTANCE) {
      return new double[] {0.0, 0.0};
    }
    final double horizontal = fromEyeToCentre.horizontalLength();

    final double yawRadius = AngleUnits.degrees(Math.atan2(Math.max(tight.sizeX(), tight.sizeZ()) / 2.0, centreDistance));
    final double pitchRadius = AngleUnits.degrees(Math.atan2(tight.sizeY() / 2.0, centreDistance));
    // This uses the same yaw and pitch conventions as AimRelation.between.
    final double yawOffset = AngleWrap.REMAINDER.apply(yaw - AngleUnits.degrees(Math.atan2(-fromEyeToCentre.x(), fromEyeToCentre.z())));
    final double pitchOffset = pitch - AngleUnits.degrees(-Math.atan2(fromEyeToCentre.y(), horizontal));

    return new double[] {yawRadius <= MINIMUM_ANGULAR_SIZE ? 0.0 : yawOffset / yawRadius,
        pitchRadius <= MINIMUM_ANGULAR_SIZE ? 0.0 : pitchOffset / pitchRadius};
  }
}

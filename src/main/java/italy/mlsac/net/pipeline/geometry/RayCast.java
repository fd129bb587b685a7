package italy.mlsac.net.pipeline.geometry;

/**
 * Shot-versus-box queries, using per-axis slab intersections.
 */
public final class RayCast {
  /** Shot range in blocks; a box entered only beyond this is not hit. */
  private static final double REACH = 8.0;

  // A direction component below this magnitude is treated as parallel to the slab.
  private static final double PARALLEL_LIMIT = 1.0E-12;

  // Golden-section iterations over the reach.
  private static final int SEARCH_STEPS = 55;
  private static final double GOLDEN_RATIO = (Math.sqrt(5.0) - 1.0) / 2.0;

  private static final int AXES = 3;

  /** Marker for "no hit": below every real entry distance. */
  private static final double MISSED = Double.NEGATIVE_INFINITY;

  private RayCast() {
  }

  /**
   * The point where the shot from {@code origin} along {@code direction} first meets the box.
   *
   * <p>An origin that already sits inside the box is its own contact.
   *
   * @param box the target box
   * @param origin the eye
   * @param direction the unit shot vector
   * @return the contact point, or {@code null} when the shot misses
   */
  public static Vec3 entryOrNull(final Box box, final Vec3 origin, final Vec3 direction) {
    // An origin inside the box is returned as its own contact at distance 0.
    if (box.contains(origin)) {
      return origin;
    }
    final double distance = entryDistance(box, origin.x(), origin.y(), origin.z(), direction);
    if (distance == MISSED) {
      return null;
    }
    return origin.alongRay(direction, distance);
  }

  /**
   * Whether the shot from {@code origin} along the unit {@code direction} meets the box within
   * reach. An origin already inside the box counts as a hit.
   *
   * @param box the target box
   * @param origin the eye
   * @param direction the unit shot vector
   * @return true when the shot hits the box
   */
  public static boolean hits(final Box box, final Vec3 origin, final Vec3 direction) {
    return hits(box, origin.x(), origin.y(), origin.z(), direction);
  }

  /**
   * The same test over unboxed coordinates, without allocating an origin {@link Vec3}.
   *
   * @param box the target box
   * @param originX eye x
   * @param originY eye y
   * @param originZ eye z
   * @param direction the unit shot vector
   * @return true when the shot hits the box
   */
  public static boolean hits(final Box box, final double originX, final double originY, final double originZ,
      final Vec3 direction) {
    return box.contains(originX, originY, originZ)
        || entryDistance(box, originX, originY, originZ, direction) != MISSED;
  }

  /**
   * Distance from a shot origin to where the shot first meets the box, by clipping the shot's
   * parameter range axis by axis — the slab method. {@link #MISSED} when the ranges leave no
   * overlap, including when the box is entered only beyond reach.
   */
  private static double entryDistance(final Box box, final double originX, final double originY,
      final double originZ, final Vec3 direction) {
    // Starting at [0, REACH] excludes boxes behind the origin and entries beyond 8 blocks.
    double enter = 0.0;
    double exit = REACH;
    for (int axis = 0; axis < AXES; axis++) {
      final double origin = origin(originX, originY, originZ, axis);
      final double slope = component(direction, axis);
      final double low = component(box.low(), axis);
      final double high = component(box.high(), axis);
      // Dividing by a near-zero component would give huge or infinite parameters, so such an axis
      // is only checked for containment.
      if (Math.abs(slope) < PARALLEL_LIMIT) {
        // Parallel to the slab: the origin has to lie inside it already. NaN coordinates fail this.
        if (origin >= low && origin <= high) {
          continue;
        }
        return MISSED;
      }
      final double first = (low - origin) / slope;
      final double second = (high - origin) / slope;
      // A negative component makes first larger than second. They are swapped so that enter always
      // takes the nearer face.
      final boolean flipped = first > second;
      enter = Math.max(enter, flipped ? second : first);
      exit = Math.min(exit, flipped ? first : second);
      // An empty interval means the clipped ranges no longer overlap.
      if (enter > exit) {
        return MISSED;
      }
    }
    // This is a distance only because the direction is unit length; otherwise it is a scaled
    // parameter.
    return enter;
  }

  private static double origin(final double originX, final double originY, final double originZ, final int axis) {
    switch (axis) {
      case 0:
        return originX;
      case 1:
        return originY;
      default:
        return originZ;
    }
  }

  private static double component(final Vec3 vector, final int axis) {
    switch (axis) {
      case 0:
        return vector.x();
      case 1:
        return vector.y();
      default:
        return vector.z();
    }
  }

  /**
   * The smallest gap between the box and the shot within reach — {@code 0} at a hit.
   *
   * <p>Found by a golden-section search over the distance along the shot, returning zero as soon as
   * a sampled point touches the box.
   *
   * @param box the target box
   * @param origin the eye
   * @param direction the unit shot vector
   * @return gap from the ray to the box, in blocks
   */
  public static double miss(final Box box, final Vec3 origin, final Vec3 direction) {
    final double fromX = origin.x();
    final double fromY = origin.y();
    final double fromZ = origin.z();
    final double dirX = direction.x();
    final double dirY = direction.y();
    final double dirZ = direction.z();

    double low = 0.0;
    double high = REACH;
    // The initial probes sit at about 3.06 and 4.94 blocks.
    double pointLow = high - (high * GOLDEN_RATIO);
    double pointHigh = high * GOLDEN_RATIO;
    double gapLow = box.gapTo(fromX + (dirX * pointLow), fromY + (dirY * pointLow), fromZ + (dirZ * pointLow));
    double gapHigh = box.gapTo(fromX + (dirX * pointHigh), fromY + (dirY * pointHigh), fromZ + (dirZ * pointHigh));

    // Along a ray, the gap to a box is convex, so golden-section search finds its minimum. Each
    // step keeps 0.618 of the bracket, leaving about 8 × 0.618^55 ≈ 2.6e-11 blocks.
    for (int step = 0; step < SEARCH_STEPS; step++) {
      // A touching sample means the ray hits, so the search stops at once.
      if (gapLow == 0.0 || gapHigh == 0.0) {
        return 0.0;
      }
      // The side with the smaller gap is kept, and the surviving probe is reused, so each step
      // needs only one new gapTo.
      if (gapLow <= gapHigh) {
        high = pointHigh;
        pointHigh = pointLow;
        gapHigh = gapLow;
        pointLow = high - ((high - low) * GOLDEN_RATIO);
        gapLow = box.gapTo(fromX + (dirX * pointLow), fromY + (dirY * pointLow), fromZ + (dirZ * pointLow));
      } else {
        low = pointLow;
        pointLow = pointHigh;
        gapLow = gapHigh;
        pointHigh = low + ((high - low) * GOLDEN_RATIO);
        gapHigh = box.gapTo(fromX + (dirX * pointHigh), fromY + (dirY * pointHigh), fromZ + (dirZ * pointHigh));
      }
    }
    // The result is evaluated at the midpoint of the final bracket.
    final double measured = (low + high) / 2.0;
    return box.gapTo(fromX + (dirX * measured), fromY + (dirY * measured), fromZ + (dirZ * measured));
  }

}

package italy.mlsac.net.pipeline.geometry;

import java.util.function.DoubleBinaryOperator;

/**
 * An immutable axis-aligned box, free of any Minecraft type.
 *
 * <p>{@code low} is expected to hold the smaller coordinate on every axis and {@code high} the
 * larger; a degenerate box at a single point is allowed.
 */
public record Box(Vec3 low, Vec3 high) {
  /** The smallest half-width a player box is ever grown to. */
  static final double THINNEST_HALF = 0.05;

  /** The smallest height a player box is ever grown to. */
  static final double SHORTEST = 0.1;

  /**
   * A box spanning the given low and high corners.
   *
   * @param lowX low corner x
   * @param lowY low corner y
   * @param lowZ low corner z
   * @param highX high corner x
   * @param highY high corner y
   * @param highZ high corner z
   */
  public Box(final double lowX, final double lowY, final double lowZ,
      final double highX, final double highY, final double highZ) {
    this(new Vec3(lowX, lowY, lowZ), new Vec3(highX, highY, highZ));
  }

  /**
   * A degenerate box standing on a single point, ready to be grown outward.
   *
   * @param at the point the box collapses to
   */
  public static Box at(final Vec3 at) {
    return new Box(at, at);
  }

  /**
   * A player box standing on the given feet position.
   *
   * @param x feet x
   * @param y feet y
   * @param z feet z
   * @param width the player's width
   * @param height the player's height
   */
  public static Box player(final double x, final double y, final double z,
      final double width, final double height) {
    final Box at = at(new Vec3(x, y, z));
    return at.grownBySize(width, height);
  }

  /**
   * The smallest box containing both this one and {@code other}.
   *
   * @param other the box to span with this one
   */
  public Box union(final Box other) {
    // The result is ordered only when both inputs keep low at or below high.
    return new Box(pairwise(low, other.low, Math::min), pairwise(high, other.high, Math::max));
  }

  /**
   * Grows this box outward by a player's size: half the width on each side in x and z, and the
   * height upward from the top.
   *
   * @param width the player's width; half of it is floored at {@link #THINNEST_HALF}
   * @param height the player's height, floored at {@link #SHORTEST}
   */
  public Box grownBySize(final double width, final double height) {
    // Width 0.6 gives a half of 0.3, so x spans x - 0.3 to x + 0.3. Width 0 still gives 0.1
    // across.
    final double half = Math.max(THINNEST_HALF, width / 2.0);
    return new Box(new Vec3(low.x() - half, low.y(), low.z() - half),
        new Vec3(high.x() + half, high.y() + Math.max(SHORTEST, height), high.z() + half));
  }

  /**
   * Raises the top by {@code amount}, without moving the bottom.
   *
   * @param amount how far to raise the top
   */
  public Box raisedTop(final double amount) {
    return new Box(low, new Vec3(high.x(), high.y() + amount, high.z()));
  }

  /**
   * Extent along x.
   */
  public double sizeX() {
    return high.x() - low.x();
  }

  /**
   * Extent along y.
   */
  public double sizeY() {
    return high.y() - low.y();
  }

  /**
   * Extent along z.
   */
  public double sizeZ() {
    return high.z() - low.z();
  }

  /**
   * The box's centre.
   */
  public Vec3 centre() {
    return new Vec3((low.x() + high.x()) / 2.0, (low.y() + high.y()) / 2.0,
        (low.z() + high.z()) / 2.0);
  }

  /**
   * Whether {@code point} lies inside or on the surface of the box.
   *
   * @param point the point to test
   */
  public boolean contains(final Vec3 point) {
    return contains(point.x(), point.y(), point.z());
  }

  /**
   * Whether the point lies inside or on the surface of the box, without allocating a {@link Vec3}.
   *
   * @param x point x
   * @param y point y
   * @param z point z
   */
  public boolean contains(final double x, final double y, final double z) {
    return within(x, low.x(), high.x())
        && within(y, low.y(), high.y())
        && within(z, low.z(), high.z());
  }

  /**
   * The straight distance from a point to the box; zero when the point lies inside.
   *
   * @param point the point to measure from
   */
  public double gapTo(final Vec3 point) {
    final Vec3 outside = new Vec3(outside(point.x(), low.x(), high.x()), outside(point.y(), low.y(), high.y()),
        outside(point.z(), low.z(), high.z()));
    return outside.length();
  }

  /**
   * The distance to a point without allocating a {@link Vec3}, for {@link RayCast#miss}'s search.
   *
   * @param x point x
   * @param y point y
   * @param z point z
   */
  double gapTo(final double x, final double y, final double z) {
    // This must stay equal to gapTo(Vec3), since RayCast.miss relies on this version.
    final double gx = outside(x, low.x(), high.x());
    final double gy = outside(y, low.y(), high.y());
    final double gz = outside(z, low.z(), high.z());
    final double squared = gx * gx + gy * gy + gz * gz;
    return Math.sqrt(squared);
  }

  /**
   * The point of the box nearest to {@code point}. Equal to {@code point} when it already lies
   * inside.
   *
   * @param point the point to clamp to the box
   */
  public Vec3 clamp(final Vec3 point) {
    // Clamps to high, then to low. For example, with x spanning 0 to 1, a point at 1.5 gives
    // min(1, 1.5) = 1 and then max(0, 1) = 1.
    return pairwise(low, pairwise(high, point, Math::min), Math::max);
  }

  /**
   * Whether two boxes hold the same bounds, compared exactly rather than within a tolerance.
   *
   * <p>{@link Double#doubleToRawLongBits} is used, so signed zeros and distinct NaN payloads are
   * told apart.
   *
   * @param other the box to compare against
   */
  public boolean sameBounds(final Box other) {
    // Unlike ==, two NaNs with identical bits compare equal here, while 0.0 and -0.0 do not.
    return bitsEqual(low, other.low) && bitsEqual(high, other.high);
  }

  private static Vec3 pairwise(final Vec3 a, final Vec3 b, final DoubleBinaryOperator op) {
    return new Vec3(op.applyAsDouble(a.x(), b.x()), op.applyAsDouble(a.y(), b.y()), op.applyAsDouble(a.z(), b.z()));
  }

  private static boolean within(final double value, final double min, final double max) {
    // Bounds are inclusive, so a point on a face counts, and a degenerate box contains its own
    // point.
    return value >= min && value <= max;
  }

  /**
   * This is the distance past the nearer face on one axis, zero within the span. For example, 3
   * against 0..1 gives 2, and -0.5 gives 0.5.
   */
  private static double outside(final double value, final double min, final double max) {
    if (value < min) {
      return min - value;
    }
    return value > max ? value - max : 0.0;
  }

  private static boolean bitsEqual(final Vec3 a, final Vec3 b) {
    return Double.doubleToRawLongBits(a.x()) == Double.doubleToRawLongBits(b.x())
        && Double.doubleToRawLongBits(a.y()) == Double.doubleToRawLongBits(b.y())
        && Double.doubleToRawLongBits(a.z()) == Double.doubleToRawLongBits(b.z());
  }
}

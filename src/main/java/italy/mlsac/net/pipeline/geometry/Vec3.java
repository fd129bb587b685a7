package italy.mlsac.net.pipeline.geometry;

/**
 * An immutable point or direction in world space, free of any Minecraft type.
 *
 * @param x x coordinate
 * @param y y coordinate
 * @param z z coordinate
 */
public record Vec3(double x, double y, double z) {
  /** The origin. */
  public static final Vec3 ZERO = new Vec3(0, 0, 0);

  /** This vector less {@code other}. */
  public Vec3 minus(final Vec3 other) {
    return new Vec3(x - other.x, y - other.y, z - other.z);
  }

  /** The dot product with {@code other}. */
  public double dot(final Vec3 other) {
    return x * other.x + y * other.y + z * other.z;
  }

  /** The length. */
  public double length() {
    return Math.sqrt(dot(this));
  }

  /** The length on the x/z plane. */
  public double horizontalLength() {
    return Math.sqrt(x * x + z * z);
  }

  /** The squared distance to {@code other}. */
  public double squaredDistanceTo(final Vec3 other) {
    final Vec3 gap = minus(other);
    return gap.dot(gap);
  }

  /** The point {@code distance} along {@code direction} from this one. */
  public Vec3 alongRay(final Vec3 direction, final double distance) {
    return new Vec3(x + direction.x * distance, y + direction.y * distance, z + direction.z * distance);
  }
}

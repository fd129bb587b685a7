package italy.mlsac.net.suppression.motion;

/**
 * A velocity or direction, in blocks.
 */
public record Vec3(double x, double y, double z) {

    /** @return this vector scaled to length one, or the zero vector when it has no length */
    public Vec3 normalized() {
        double length = Math.sqrt(x * x + y * y + z * z);
        if (length == 0.0 || !Double.isFinite(length)) {
            return new Vec3(0.0, 0.0, 0.0);
        }
        return new Vec3(x / length, y / length, z / length);
    }

    public Vec3 scaled(double factor) {
        return new Vec3(x * factor, y * factor, z * factor);
    }

    public Vec3 withY(double newY) {
        return new Vec3(x, newY, z);
    }
}

package italy.mlsac.net.suppression.motion;

import java.util.Objects;

/**
 * A position in a named world, in blocks.
 */
public record WorldPoint(String world, double x, double y, double z) {

    /** @return whether {@code other} lies in the same world */
    public boolean sameWorld(WorldPoint other) {
        return other != null && Objects.equals(world, other.world);
    }

    /** @return the straight-line distance to {@code other}, in blocks */
    public double gapTo(WorldPoint other) {
        double dx = x - other.x;
        double dy = y - other.y;
        double dz = z - other.z;
        return Math.sqrt(dx * dx + dy * dy + dz * dz);
    }
}

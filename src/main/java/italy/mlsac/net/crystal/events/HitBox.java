package italy.mlsac.net.crystal.events;

import italy.mlsac.net.crystal.features.Geo;

/** An entity's axis-aligned box, in blocks. */
public record HitBox(double minX, double minY, double minZ, double maxX, double maxY, double maxZ) {

    /** A box standing on its feet at (x, y, z), centred on x and z. */
    public static HitBox hitbox(double x, double y, double z, double width, double height) {
        double half = width / 2.0;
        return new HitBox(x - half, y, z - half, x + half, y + height, z + half);
    }

    public double cx() {
        return (minX + maxX) / 2.0;
    }

    public double cz() {
        return (minZ + maxZ) / 2.0;
    }

    /** Distance from a point to the box; 0 inside. */
    public double distanceTo(double x, double y, double z) {
        return Geo.boxDistance(x, y, z, minX, minY, minZ, maxX, maxY, maxZ);
    }
}

package italy.mlsac.net.crystal.features;

/** Allocation-free geometry helpers for the feature aggregation. Angles are in degrees. */
public final class Geo {
    private Geo() {
    }

    public static final double RAD = Math.PI / 180.0;
    public static final double DEG = 180.0 / Math.PI;

    /** Minecraft look direction from yaw and pitch. */
    public static double lookX(double yaw, double pitch) {
        // Yaw 0 looks along +Z and yaw 90 along -X. Positive pitch looks down, and pitch 90 gives
        // y = -1.
        return -Math.sin(yaw * RAD) * Math.cos(pitch * RAD);
    }

    public static double lookY(double yaw, double pitch) {
        return -Math.sin(pitch * RAD);
    }

    public static double lookZ(double yaw, double pitch) {
        return Math.cos(yaw * RAD) * Math.cos(pitch * RAD);
    }

    /** Angle in degrees between two directions. */
    public static double angle(double ax, double ay, double az, double bx, double by, double bz) {
        double cx = ay * bz - az * by;
        double cy = az * bx - ax * bz;
        double cz = ax * by - ay * bx;
        double cross = Math.sqrt(cx * cx + cy * cy + cz * cz);
        double dot = ax * bx + ay * by + az * bz;
        // atan2 of the cross and dot products stays accurate near 0° and 180°. The inputs need not
        // be unit length; e.g. (1,0,0) and (0,2,0) give 90.
        return Math.atan2(cross, dot) * DEG;
    }

    /** Angle in degrees between the player's look and the direction to a point. */
    public static double lookAngle(double yaw, double pitch, double ex, double ey, double ez,
                                   double px, double py, double pz) {
        return angle(lookX(yaw, pitch), lookY(yaw, pitch), lookZ(yaw, pitch),
                px - ex, py - ey, pz - ez);
    }

    /** Slab ray vs AABB; an origin inside the box hits at t=0. */
    public static boolean rayHits(double ox, double oy, double oz, double dx, double dy, double dz,
                                  double minX, double minY, double minZ,
                                  double maxX, double maxY, double maxZ) {
        // tmin starts at 0, so a box wholly behind the origin misses. There is no far limit on the
        // ray.
        double tmin = 0, tmax = Double.POSITIVE_INFINITY;
        for (int a = 0; a < 3; a++) {
            double o = a == 0 ? ox : a == 1 ? oy : oz;
            double d = a == 0 ? dx : a == 1 ? dy : dz;
            double lo = a == 0 ? minX : a == 1 ? minY : minZ;
            double hi = a == 0 ? maxX : a == 1 ? maxY : maxZ;
            // A ray parallel to a slab hits only if the origin lies within that slab, bounds
            // included.
            if (d == 0) {
                if (o < lo || o > hi) return false;
                continue;
            }
            double t1 = (lo - o) / d, t2 = (hi - o) / d;
            if (t1 > t2) { double t = t1; t1 = t2; t2 = t; }
            if (t1 > tmin) tmin = t1;
            if (t2 < tmax) tmax = t2;
            // A miss happens when the per-axis entry and exit intervals no longer overlap.
            if (tmin > tmax) return false;
        }
        return true;
    }

    /** Samples per axis across the box (inclusive corners). */
    public static final int GRID = 5;

    /**
     * Minimum angle from the player's look to the box: 0 when the look ray hits it, otherwise
     * the smallest angle to a GRID x GRID x GRID point grid over the box.
     */
    public static double boxAngle(double yaw, double pitch, double ex, double ey, double ez,
                                  double minX, double minY, double minZ,
                                  double maxX, double maxY, double maxZ) {
        double lx = lookX(yaw, pitch), ly = lookY(yaw, pitch), lz = lookZ(yaw, pitch);
        // A ray hit returns 0 before any sampling. A ray hitting the box at t = 0 from inside also
        // returns 0.
        if (rayHits(ex, ey, ez, lx, ly, lz, minX, minY, minZ, maxX, maxY, maxZ)) return 0;
        double best = Double.POSITIVE_INFINITY;
        for (int i = 0; i < GRID; i++) {
            // Dividing by GRID - 1 puts i = 0 and i = GRID - 1 on the box faces, giving 125 sample
            // points.
            double px = minX + (maxX - minX) * i / (GRID - 1.0);
            for (int j = 0; j < GRID; j++) {
                double py = minY + (maxY - minY) * j / (GRID - 1.0);
                for (int k = 0; k < GRID; k++) {
                    double pz = minZ + (maxZ - minZ) * k / (GRID - 1.0);
                    double a = angle(lx, ly, lz, px - ex, py - ey, pz - ez);
                    if (a < best) best = a;
                }
            }
        }
        return best;
    }

    /** Distance from the eye to the nearest point of the box (0 when inside). */
    public static double boxDistance(double ex, double ey, double ez,
                                     double minX, double minY, double minZ,
                                     double maxX, double maxY, double maxZ) {
        // An axis contributes 0 whenever the eye lies within the box's extent on that axis.
        double dx = Math.max(Math.max(minX - ex, 0), ex - maxX);
        double dy = Math.max(Math.max(minY - ey, 0), ey - maxY);
        double dz = Math.max(Math.max(minZ - ez, 0), ez - maxZ);
        return Math.sqrt(dx * dx + dy * dy + dz * dz);
    }
}

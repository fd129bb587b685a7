/*
 * Casts rays through a grid of unit blocks. traverse steps cell by cell along a unit direction and
 * calls a visitor for each cell, which can stop the walk. pick uses it to find the first block box
 * the ray hits within range, and walls uses it to count solid blocks between two points. Both get
 * block shapes from a WorldView and test boxes with slab; a null shape means the world is not
 * known and gives UNKNOWN. Faces are coded 0/1 for -Y/+Y, 2/3 for -Z/+Z and 4/5 for -X/+X.
 */
package italy.mlsac.net.crystal.events;

import java.util.UUID;

public final class Sight {
    /**
     * MISS is 0, so a walls count of zero reads the same as MISS.
     */
    public static final int MISS = 0, HIT = 1, UNKNOWN = -1;

    /**
     * face is 0..5, or -1 when not set; dist is measured along the normalized ray, in the same
     * units as range.
     */
    public record Pick(int status, int x, int y, int z, int face, double dist) {
        /**
         * Shared instances with face -1 and NaN distance, so their dist must not be used.
         */
        static final Pick MISSED = new Pick(MISS, 0, 0, 0, -1, Double.NaN);
        static final Pick UNKNOWN_WORLD = new Pick(UNKNOWN, 0, 0, 0, -1, Double.NaN);

        public boolean hit() {
            return status == HIT;
        }
    }

    private interface Visitor {
        /**
         * Returning false ends the traversal at once.
         */
        boolean visit(int x, int y, int z, double t);
    }

    private Sight() {
    }

    /**
     * The result is always unit length, because its squared length is cp² + sin²(pitch) = 1. Yaw 0
     * and pitch 0 give (0,0,1), yaw 90 gives (-1,0,0), and positive pitch points down (pitch 90
     * gives (0,-1,0)).
     */
    public static double[] look(float yawDeg, float pitchDeg) {
        double yaw = Math.toRadians(yawDeg);
        double pitch = Math.toRadians(pitchDeg);
        double cp = Math.cos(pitch);
        return new double[]{-Math.sin(yaw) * cp, -Math.sin(pitch), Math.cos(yaw) * cp};
    }

    /**
     * The direction must be unit length so that t equals distance. Returns true when the walk runs
     * out (t past length or MAX_STEPS cells), and false when the visitor stops it.
     */
    private static boolean traverse(double ox, double oy, double oz, double dx, double dy, double dz, double length, Visitor visitor) {
        int x = (int) Math.floor(ox);
        int y = (int) Math.floor(oy);
        int z = (int) Math.floor(oz);

        int sx = dx > 0 ? 1 : dx < 0 ? -1 : 0;
        int sy = dy > 0 ? 1 : dy < 0 ? -1 : 0;
        int sz = dz > 0 ? 1 : dz < 0 ? -1 : 0;

        // This is the t needed to cross one whole cell on that axis; for example dx = 0.5 gives 2.
        double tdx = sx == 0 ? Double.POSITIVE_INFINITY : Math.abs(1.0 / dx);
        double tdy = sy == 0 ? Double.POSITIVE_INFINITY : Math.abs(1.0 / dy);
        double tdz = sz == 0 ? Double.POSITIVE_INFINITY : Math.abs(1.0 / dz);

        // This is the t of the first boundary on that axis. With ox = 2.3 and sx > 0 it is (3 -
        // 2.3) * tdx = 0.7 * tdx.
        double tmx = sx == 0 ? Double.POSITIVE_INFINITY
                : ((sx > 0 ? x + 1 - ox : ox - x) * tdx);
        double tmy = sy == 0 ? Double.POSITIVE_INFINITY
                : ((sy > 0 ? y + 1 - oy : oy - y) * tdy);
        double tmz = sz == 0 ? Double.POSITIVE_INFINITY
                : ((sz > 0 ? z + 1 - oz : oz - z) * tdz);

        double t = 0;
        // The origin's cell is visited at t = 0. A cell is visited only if its entry t is not past
        // length, and at most 256 cells are visited; after that the method returns true as if the
        // ray had ended.
        for (int step = 0; step < MAX_STEPS && t <= length; step++) {
            if (!visitor.visit(x, y, z, t)) return false;
            // On ties x moves before y, and y before z, so a ray through an edge steps one axis at
            // a time and also visits the cell in between.
            if (tmx <= tmy && tmx <= tmz) {
                t = tmx;
                tmx += tdx;
                x += sx;
            } else if (tmy <= tmz) {
                t = tmy;
                tmy += tdy;
                y += sy;
            } else {
                t = tmz;
                tmz += tdz;
                z += sz;
            }
        }
        return true;
    }

    public static Pick pick(WorldView view, UUID world, double ox, double oy, double oz, double dx, double dy, double dz, double range) {
        return pick(view, world, ox, oy, oz, dx, dy, dz, range, 0, 0, 0, false);
    }

    public static Pick pick(WorldView view, UUID world, double ox, double oy, double oz, double dx, double dy, double dz, double range, int exX, int exY, int exZ, boolean exclude) {
        double len = Math.sqrt(dx * dx + dy * dy + dz * dz);
        // A zero or NaN length, or a NaN or infinite origin coordinate (which makes the sum
        // non-finite), gives UNKNOWN_WORLD.
        if (!(len > 1e-9) || !java.lang.Double.isFinite(ox + oy + oz))
            return Pick.UNKNOWN_WORLD;
        double ux = dx / len, uy = dy / len, uz = dz / len;
        // A one-element array lets the lambda store its result.
        Pick[] found = {Pick.MISSED};
        boolean finished = traverse(ox, oy, oz, ux, uy, uz, range, (x, y, z, tEnter) -> {
            if (exclude && x == exX && y == exY && z == exZ) return true;
            WorldView.BlockShape shape = view.shape(world, x, y, z);
            if (shape == null) {
                found[0] = Pick.UNKNOWN_WORLD;
                return false;
            }
            double best = java.lang.Double.POSITIVE_INFINITY;
            int bestFace = -1;
            // boxes() is flat, with six numbers per box: min x, y, z and then max x, y, z, all
            // relative to the block corner.
            for (int i = 0; i < shape.boxCount(); i++) {
                double[] b = shape.boxes();
                double[] hit = slab(ox, oy, oz, ux, uy, uz,
                        x + b[i * 6], y + b[i * 6 + 1], z + b[i * 6 + 2],
                        x + b[i * 6 + 3], y + b[i * 6 + 4], z + b[i * 6 + 5]);
                if (hit == null) continue;
                // hit[0] is the distance from the ray origin. The nearest box in this cell wins,
                // and because cells come in order of t, the first cell with a hit ends the walk.
                if (hit[0] <= range && hit[0] < best) {
                    best = hit[0];
                    bestFace = (int) hit[1];
                }
            }
            if (best < java.lang.Double.POSITIVE_INFINITY) {
                found[0] = new Pick(HIT, x, y, z, bestFace, best);
                return false;
            }
            return true;
        });
        // finished is true only when no cell stopped the walk, which means a miss. Otherwise found
        // holds either a HIT or UNKNOWN_WORLD.
        return finished ? Pick.MISSED : found[0];
    }

    /**
     * Returns NaN for a null box, a zero direction, a miss, or a hit beyond range. An origin
     * inside the box gives 0.
     */
    public static double rayBox(double ox, double oy, double oz, double dx, double dy, double dz, HitBox box, double range) {
        if (box == null) return Double.NaN;
        double len = Math.sqrt(dx * dx + dy * dy + dz * dz);
        if (!(len > 1e-9)) return Double.NaN;
        double[] hit = slab(ox, oy, oz, dx / len, dy / len, dz / len, box.minX(), box.minY(), box.minZ(), box.maxX(), box.maxY(), box.maxZ());
        return hit == null || hit[0] > range ? Double.NaN : hit[0];
    }

    /**
     * Returns {entry t, entry face}, or null on a miss. t counts in units of the given direction.
     */
    static double[] slab(double ox, double oy, double oz,
                         double dx, double dy, double dz,
                         double minX, double minY, double minZ,
                         double maxX, double maxY, double maxZ) {
        // A box is rejected only when all three of its extents are not positive, so a flat box is
        // still tested.
        if (maxX - minX <= 0 && maxY - minY <= 0 && maxZ - minZ <= 0) return null;
        double tmin = java.lang.Double.NEGATIVE_INFINITY, tmax = java.lang.Double.POSITIVE_INFINITY;
        int face = -1;
        // Each row holds: origin, direction, the two bounds, the face entered when moving toward +
        // (the min face), and the face entered when moving toward - (the max face).
        double[][] axes = {
                {ox, dx, minX, maxX, 4, 5},
                {oy, dy, minY, maxY, 0, 1},
                {oz, dz, minZ, maxZ, 2, 3}};
        for (double[] a : axes) {
            double o = a[0], d = a[1], lo = a[2], hi = a[3];
            // A ray parallel to this slab misses if its origin is outside the slab; otherwise this
            // axis sets no limit.
            if (Math.abs(d) < 1e-12) {
                if (o < lo || o > hi) return null;
                continue;
            }
            double t1 = (lo - o) / d, t2 = (hi - o) / d;
            int enter = d > 0 ? (int) a[4] : (int) a[5];
            double near = Math.min(t1, t2), far = Math.max(t1, t2);
            // The face is the one on the axis whose near plane is crossed last. Example: origin
            // (0,0.5,0.5), direction (1,0,0) and box [1,2]×[0,1]×[0,1] give tmin = 1 and face 4.
            if (near > tmin) {
                tmin = near;
                face = enter;
            }
            tmax = Math.min(tmax, far);
            if (tmin > tmax) return null;
        }
        // The box lies wholly behind the origin.
        if (tmax < 0) return null;
        // The origin is inside the box, so the distance is 0 and no face is given.
        if (tmin < 0) return new double[]{0, -1};
        return new double[]{tmin, face};
    }

    public static int walls(WorldView view, UUID world, double fx, double fy, double fz, double tx, double ty, double tz, int exX, int exY, int exZ, boolean exclude) {
        return walls(view, world, fx, fy, fz, tx, ty, tz, exX, exY, exZ, exclude, 0, 0, 0, false);
    }

    /**
     * Counts the blocks the segment passes through, at most once per block, and skips up to two
     * excluded cells. Returns UNKNOWN for a non-finite length or an unknown shape, and MISS when
     * both points coincide.
     */
    public static int walls(WorldView view, UUID world, double fx, double fy, double fz,
                            double tx, double ty, double tz,
                            int exX, int exY, int exZ, boolean exclude,
                            int ex2X, int ex2Y, int ex2Z, boolean exclude2) {
        double dx = tx - fx, dy = ty - fy, dz = tz - fz;
        double len = Math.sqrt(dx * dx + dy * dy + dz * dz);
        if (!java.lang.Double.isFinite(len)) return UNKNOWN;
        if (len < 1e-9) return MISS;
        double ux = dx / len, uy = dy / len, uz = dz / len;
        int[] count = {0};
        boolean finished = traverse(fx, fy, fz, ux, uy, uz, len, (x, y, z, tEnter) -> {
            if (exclude && x == exX && y == exY && z == exZ) return true;
            if (exclude2 && x == ex2X && y == ex2Y && z == ex2Z) return true;
            WorldView.BlockShape shape = view.shape(world, x, y, z);
            if (shape == null) {
                count[0] = UNKNOWN;
                return false;
            }
            // Non-solid blocks are never counted.
            if (!shape.solid()) return true;
            double[] b = shape.boxes();
            for (int i = 0; i < shape.boxCount(); i++) {
                // Shrink each box by EPS on every face so rays that only graze
                // a face, an edge or a corner are not counted as obstructed.
                double[] hit = slab(fx, fy, fz, ux, uy, uz,
                        x + b[i * 6] + EPS, y + b[i * 6 + 1] + EPS, z + b[i * 6 + 2] + EPS,
                        x + b[i * 6 + 3] - EPS, y + b[i * 6 + 4] - EPS, z + b[i * 6 + 5] - EPS);
                // A box entered within EPS of the target point is not counted.
                if (hit != null && hit[0] < len - EPS) {
                    count[0]++;
                    break;
                }
            }
            return true;
        });
        // Only the null-shape branch stops the walk, and that branch sets count to UNKNOWN.
        return finished ? count[0] : (count[0] < 0 ? UNKNOWN : count[0]);
    }

    /**
     * Measured in block units.
     */
    private static final double EPS = 1e-4;
    private static final int MAX_STEPS = 256;

    /**
     * Clamps each axis on its own, so a point inside the box comes back unchanged.
     */
    public static double[] closestOnBox(HitBox box, double px, double py, double pz) {
        return new double[]{
                clamp(px, box.minX(), box.maxX()),
                clamp(py, box.minY(), box.maxY()),
                clamp(pz, box.minZ(), box.maxZ())};
    }

    /**
     * Flattens the unit cube to the given face and then clamps; any other face code clamps to the
     * whole cube. Example: face 1 of block (0,0,0) and point (0.5,3,2) give (0.5,1,1).
     */
    public static double[] closestOnFace(int bx, int by, int bz, int face, double px, double py, double pz) {
        double minX = bx, minY = by, minZ = bz, maxX = bx + 1, maxY = by + 1, maxZ = bz + 1;
        switch (face) {
            case 0 -> maxY = minY;
            case 1 -> minY = maxY;
            case 2 -> maxZ = minZ;
            case 3 -> minZ = maxZ;
            case 4 -> maxX = minX;
            case 5 -> minX = maxX;
            default -> {
            }
        }
        return new double[]{
                clamp(px, minX, maxX),
                clamp(py, minY, maxY),
                clamp(pz, minZ, maxZ)};
    }

    public static int[] normal(int face) {
        return switch (face) {
            case 0 -> new int[]{0, -1, 0};
            case 1 -> new int[]{0, 1, 0};
            case 2 -> new int[]{0, 0, -1};
            case 3 -> new int[]{0, 0, 1};
            case 4 -> new int[]{-1, 0, 0};
            case 5 -> new int[]{1, 0, 0};
            // A face outside 0..5 has no normal.
            default -> null;
        };
    }

    /**
     * Returns 1 when the eye is strictly outside the plane of the face, through its center, and 0
     * when it is on or behind it. Example: face 1 of block (0,64,0) has its center at y = 65, so
     * an eye at y = 66.6 gives 1.
     */
    public static int faceVisible(int bx, int by, int bz, int face, double ex, double ey, double ez) {
        int[] n = normal(face);
        if (n == null) return UNKNOWN;
        double cx = bx + 0.5 + n[0] * 0.5, cy = by + 0.5 + n[1] * 0.5, cz = bz + 0.5 + n[2] * 0.5;
        return n[0] * (ex - cx) + n[1] * (ey - cy) + n[2] * (ez - cz) > 0 ? 1 : 0;
    }

    private static double clamp(double v, double lo, double hi) {
        return v < lo ? lo : (v > hi ? hi : v);
    }
}

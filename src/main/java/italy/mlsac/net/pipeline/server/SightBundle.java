package italy.mlsac.net.pipeline.server;

import italy.mlsac.net.console.LogTopic;
import italy.mlsac.net.console.PluginLog;
import italy.mlsac.net.pipeline.environment.RayVerdict;
import italy.mlsac.net.pipeline.environment.SightRays;
import italy.mlsac.net.pipeline.geometry.Vec3;

import java.util.UUID;

import org.bukkit.FluidCollisionMode;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.util.RayTraceResult;
import org.bukkit.util.Vector;

/**
 * Answers the sight lines of one bundle against a shared region of the world.
 *
 * <p>Whether a block is air is read at most once per block of the region and cached. A ray is walked block by block
 * across that cache; only a block that is not air is cast against through the world. A ray that leaves the region is
 * handed to {@link BukkitSightLines} instead.</p>
 */
final class SightBundle implements SightRays {

    /**
     * A region spanning more blocks than this is not read as one bundle.
     */
    static final int MOST_SHARED_BLOCKS = 512;

    /**
     * How far both ends of the walked segment are pushed outward, as a fraction of the segment.
     */
    private static final double EDGE_NUDGE = -1.0E-7;

    /**
     * Zero is the default of a new byte array, so every cell starts unread and nothing has to be
     * filled in.
     */
    private static final byte UNREAD = 0;
    private static final byte OPEN = 1;
    private static final byte FILLED = 2;

    /**
     * Marks a ray that has reached a block outside the region.
     */
    private static final RayTraceResult OUTSIDE = new RayTraceResult(new Vector());

    private final BukkitSightLines lines;
    private final UUID worldId;
    private final World world;
    private final AirVolume volume;
    private final AirReading air;
    private final PluginLog log;

    /**
     * One cell per block of the region, laid out by y, then x, then z, matching the index in
     * open().
     */
    private final byte[] cells;
    private final int sizeX;
    private final int sizeZ;

    /**
     * Reused for every ray cast through the world.
     */
    private final Location start;
    private final Vector direction = new Vector();

    SightBundle(BukkitSightLines lines, UUID worldId, World world, AirVolume volume, AirReading air, PluginLog log) {
        this.lines = lines;
        this.worldId = worldId;
        this.world = world;
        this.volume = volume;
        this.air = air;
        this.log = log;
        // Bounds are inclusive: lowX 0 and highX 7 give 8 columns.
        this.sizeX = volume.highX() - volume.lowX() + 1;
        this.sizeZ = volume.highZ() - volume.lowZ() + 1;
        this.cells = new byte[sizeX * sizeZ * (volume.highY() - volume.lowY() + 1)];
        this.start = new Location(world, 0d, 0d, 0d);
    }

    /**
     * Multiplies in long so a large region cannot wrap round int before it is compared against
     * MOST_SHARED_BLOCKS; 2000 blocks on each side already exceeds the int range.
     */
    static long blocks(AirVolume volume) {
        return (long) (volume.highX() - volume.lowX() + 1) * (volume.highY() - volume.lowY() + 1) * (volume.highZ() - volume.lowZ() + 1);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean provenClear() {
        // Only a small region is scanned; any other region answers false, so each ray is traced on
        // its own.
        if (!volume.small()) {
            return false;
        }

        try {
            // Same y, x, z order as the cell layout; the scan stops at the first block that is not
            // air.
            for (int y = volume.lowY(); y <= volume.highY(); y++) {
                for (int x = volume.lowX(); x <= volume.highX(); x++) {
                    for (int z = volume.lowZ(); z <= volume.highZ(); z++) {
                        if (!open(x, y, z)) {
                            return false;
                        }
                    }
                }
            }

            return true;
        } catch (RuntimeException failure) {
            // A failing read means "not proven" rather than an error.
            log.debug(LogTopic.DATA, () -> "Open-air proof unavailable, asking each sight line: " + failure);
            return false;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public RayVerdict trace(Vec3 from, Vec3 to) {
        // Checked before any arithmetic, since a NaN or infinite coordinate would spoil every
        // step.
        if (!SightSegment.finite(from, to)) {
            return RayVerdict.UNKNOWN;
        }

        try {
            SightSegment segment = SightSegment.between(from, to);
            // A near-zero segment crosses nothing, so it is clear without touching the world.
            if (segment.tooShort()) {
                return RayVerdict.CLEAR;
            }

            RayTraceResult hit = cast(segment);
            // Compared by identity; OUTSIDE is a private instance, so a real hit never matches it.
            if (hit == OUTSIDE) {
                // The ray left the region the cache covers, so the world answers it.
                return this.lines.trace(this.worldId, from, to);
            }

            return BukkitSightLines.verdictOf(hit, segment);
        } catch (RuntimeException failure) {
            this.log.warn(LogTopic.DATA, "A sight-line check failed: " + failure.getClass().getSimpleName(), failure);
            return RayVerdict.UNKNOWN;
        }
    }

    /**
     * Walks the ray across the blocks it touches, casting against each block that is not air.
     *
     * @return the hit, {@code null} for a ray that reaches its target, or {@link #OUTSIDE} for a ray that has left the region being read
     */
    RayTraceResult cast(SightSegment segment) {
        double fromX = segment.from().x();
        double fromY = segment.from().y();
        double fromZ = segment.from().z();
        double directionX = segment.directionX();
        double directionY = segment.directionY();
        double directionZ = segment.directionZ();
        double length = segment.length();

        // Scale the heading to the segment's length to find the end point.
        double scale = Math.sqrt(directionX * directionX + directionY * directionY + directionZ * directionZ);
        double toX = fromX + directionX / scale * length;
        double toY = fromY + directionY / scale * length;
        double toZ = fromZ + directionZ / scale * length;

        // visit() casts through these fields, so they must hold this ray before the first visit.
        this.start.setX(fromX);
        this.start.setY(fromY);
        this.start.setZ(fromZ);
        this.direction.setX(directionX);
        this.direction.setY(directionY);
        this.direction.setZ(directionZ);

        // A ray with no distance touches no block.
        if (fromX == toX && fromY == toY && fromZ == toZ) {
            return null;
        }

        // Both ends are pushed slightly outward before walking.
        double endX = lerp(toX, fromX);
        double endY = lerp(toY, fromY);
        double endZ = lerp(toZ, fromZ);
        double beginX = lerp(fromX, toX);
        double beginY = lerp(fromY, toY);
        double beginZ = lerp(fromZ, toZ);

        // floor() rounds toward negative infinity: -0.5 gives block -1, where an int cast would
        // give 0.
        int x = floor(beginX);
        int y = floor(beginY);
        int z = floor(beginZ);

        // The block the ray starts in.
        RayTraceResult hit = visit(x, y, z, length);
        if (hit != null) {
            return hit;
        }

        double dx = endX - beginX;
        double dy = endY - beginY;
        double dz = endZ - beginZ;

        // Distances below are fractions of the nudged segment. With beginX 2.25 and dx 4, deltaX
        // is 0.25 and the first x face is reached at 0.25 * 0.75 = 0.1875.
        int stepX = sign(dx);
        int stepY = sign(dy);
        int stepZ = sign(dz);

        // An axis the ray does not move along never reaches a face and never passes 1.
        double deltaX = stepX == 0 ? Double.MAX_VALUE : stepX / dx;
        double deltaY = stepY == 0 ? Double.MAX_VALUE : stepY / dy;
        double deltaZ = stepZ == 0 ? Double.MAX_VALUE : stepZ / dz;

        double nextX = deltaX * (stepX > 0 ? 1 - frac(beginX) : frac(beginX));
        double nextY = deltaY * (stepY > 0 ? 1 - frac(beginY) : frac(beginY));
        double nextZ = deltaZ * (stepZ > 0 ? 1 - frac(beginZ) : frac(beginZ));

        // Step into whichever neighbouring block the ray reaches first, until the end is passed on every axis.
        while (nextX <= 1 || nextY <= 1 || nextZ <= 1) {
            // On a tie only one axis steps; the other steps on the next pass, so the block beside
            // a corner is also visited.
            if (nextX < nextY) {
                if (nextX < nextZ) {
                    x += stepX;
                    nextX += deltaX;
                } else {
                    z += stepZ;
                    nextZ += deltaZ;
                }
            } else if (nextY < nextZ) {
                y += stepY;
                nextY += deltaY;
            } else {
                z += stepZ;
                nextZ += deltaZ;
            }

            // The first hit or the first block outside the region ends the walk.
            hit = visit(x, y, z, length);
            if (hit != null) {
                return hit;
            }
        }

        return null;
    }

    /**
     * Checks one block on the ray's path: air is passed through, any other block is cast against through the world.
     *
     * @return the hit, {@code null} for a block the ray passes, or {@link #OUTSIDE} for a block outside the region
     */
    private RayTraceResult visit(int x, int y, int z, double length) {
        // Bounds are checked first so open() never indexes outside the cell array.
        if (x < this.volume.lowX() || x > this.volume.highX()
                || y < this.volume.lowY() || y > this.volume.highY()
                || z < this.volume.lowZ() || z > this.volume.highZ()) {
            return OUTSIDE;
        }

        if (open(x, y, z)) {
            return null;
        }

        // Casts the whole ray, from its real start and over its full length, against this one
        // block; null when the ray misses the block's shape.
        return this.world.getBlockAt(x, y, z).rayTrace(this.start, this.direction, length, FluidCollisionMode.NEVER);
    }

    private boolean open(int x, int y, int z) {
        // With sizeX 4 and sizeZ 3, offset y 1, x 2, z 0 lands at (1 * 4 + 2) * 3 + 0 = 18.
        int index = ((y - this.volume.lowY()) * this.sizeX + (x - this.volume.lowX())) * this.sizeZ + (z - this.volume.lowZ());
        byte cell = this.cells[index];
        // The world is read at most once per block; later rays reuse the answer.
        if (cell == UNREAD) {
            cell = this.air.air(this.world, x, y, z) ? OPEN : FILLED;
            this.cells[index] = cell;
        }

        return cell == OPEN;
    }

    private static double lerp(double start, double end) {
        return start + EDGE_NUDGE * (end - start);
    }

    private static int floor(double value) {
        // Truncation rounds toward zero, so negative fractions are stepped down: -2.5 truncates to
        // -2 and returns -3.
        int floor = (int) value;
        return value < floor ? floor - 1 : floor;
    }

    private static long longFloor(double value) {
        long truncated = (long) value;
        return value < truncated ? truncated - 1 : truncated;
    }

    private static double frac(double value) {
        // Always in [0, 1), also for negatives: frac(-2.25) is 0.75.
        return value - longFloor(value);
    }

    private static int sign(double value) {
        if (value == 0) {
            return 0;
        }

        return value > 0 ? 1 : -1;
    }
}

package italy.mlsac.net.pipeline.server;

import italy.mlsac.net.pipeline.geometry.Vec3;

/**
 * The straight line between two points of a sight-line check: where it starts, its direction and its length.
 */
public final class SightSegment {

    /**
     * Lines shorter than this are not cast.
     */
    static final double SHORTEST_LENGTH = 0.001;

    /**
     * How far short of the target a hit must be to cut the line.
     */
    static final double END_SLACK = 0.001;

    private final Vec3 from;
    private final double spanX;
    private final double spanY;
    private final double spanZ;
    private final double length;

    private SightSegment(Vec3 from, double spanX, double spanY, double spanZ) {
        this.from = from;
        this.spanX = spanX;
        this.spanY = spanY;
        this.spanZ = spanZ;
        // Euclidean length of the span; the direction getters divide by it.
        this.length = Math.sqrt(spanX * spanX + spanY * spanY + spanZ * spanZ);
    }

    /**
     * The segment from the first point towards the second.
     */
    public static SightSegment between(Vec3 from, Vec3 to) {
        // The span is the target minus the start, so the segment points toward the target.
        return new SightSegment(from, to.x() - from.x(), to.y() - from.y(), to.z() - from.z());
    }

    /**
     * {@code true} when every coordinate of both points is finite.
     */
    public static boolean finite(Vec3 from, Vec3 to) {
        return Double.isFinite(from.x()) && Double.isFinite(from.y()) && Double.isFinite(from.z())
                && Double.isFinite(to.x()) && Double.isFinite(to.y()) && Double.isFinite(to.z());
    }

    /**
     * The chunk coordinate a block coordinate falls in.
     */
    public static int chunkIndex(double blockCoordinate) {
        // Floors before shifting, and the arithmetic shift floors again: -0.5 gives chunk -1, 17.9
        // gives chunk 1.
        return (int) Math.floor(blockCoordinate) >> 4;
    }

    public Vec3 from() {
        return this.from;
    }

    public double length() {
        return this.length;
    }

    public boolean tooShort() {
        return this.length < SHORTEST_LENGTH;
    }

    /**
     * A zero length yields NaN here; trace() rejects short segments before reading a direction.
     */
    public double directionX() {
        return this.spanX / this.length;
    }

    public double directionY() {
        return this.spanY / this.length;
    }

    public double directionZ() {
        return this.spanZ / this.length;
    }

    /**
     * Whether a hit at this point lies short of the target by more than {@link #END_SLACK}, measured from the start.
     */
    public boolean cutAt(double hitX, double hitY, double hitZ) {
        double toHitX = hitX - this.from.x();
        double toHitY = hitY - this.from.y();
        double toHitZ = hitZ - this.from.z();
        double distance = Math.sqrt(toHitX * toHitX + toHitY * toHitY + toHitZ * toHitZ);

        // With length 10, a hit 9.9995 away is not a cut, while a hit 9.998 away is.
        return distance < this.length - END_SLACK;
    }
}

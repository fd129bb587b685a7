/*
 * Assigns segment ids to the movement rows of one capture, starting a new segment whenever
 * continuity breaks. A break happens when a rotation echoes a teleport confirmation, the position
 * jumps more than 8 blocks, the time between rows exceeds 1 s or goes backwards, or a packet
 * carries non-finite values. Breaks only set pendingBreak; the next row applies it, and the id
 * grows only if a row came before, so breaks before the first row leave the id at 0. onTickEnd
 * adds a held row when no flying packet arrived since the previous tick end, and rows timed before
 * the capture start are ignored.
 */
package italy.mlsac.net.crystal.session;

public final class Segments {

    static final long GAP_NANOS = 1_000_000_000L;

    /**
     * Threshold on the summed absolute x, y and z change between consecutive positions.
     */
    static final double TELEPORT_JUMP_BLOCKS = 8.0;

    private final long startNanos;

    private long segmentId;

    private long lastRowNanos;

    private boolean hasRow;

    private boolean pendingBreak;

    private boolean hasPosition;

    private double x;
    private double y;
    private double z;

    private boolean hasLook;

    private boolean echoNext;

    /**
     * Starts true, so the first tick end never records a held row.
     */
    private boolean flyingSinceTickEnd = true;

    public Segments(long captureStartNanos) {
        this.startNanos = captureStartNanos;
    }

    public long segmentId() {
        return segmentId;
    }

    public void onTeleportConfirm() {
        echoNext = true;
    }

    /**
     * Besides breaking, it forgets the last position and look, so the next row is not jump-tested
     * and a look must be re-established by a rotation or a fresh snapshot.
     */
    public void discontinuity() {
        breakSegment();
        hasLook = false;
        hasPosition = false;
    }

    /**
     * A held row is added only once a row and a look exist; it carries no rotation, position or
     * snapshot, so it cannot trigger an echo or jump break.
     */
    public void onTickEnd(long nanos) {
        if (!flyingSinceTickEnd && hasRow && hasLook) {
            // No flying packet since the last tick end: record a held row.
            row(nanos, false, false, 0.0, 0.0, 0.0, null, true);
        }
        flyingSinceTickEnd = false;
    }

    public void onFlying(Movement movement, PlayerSnapshot snapshot) {
        flyingSinceTickEnd = true;
        boolean nonFiniteRotation = movement.hasRotation()
                && (!Float.isFinite(movement.yaw()) || !Float.isFinite(movement.pitch()));
        boolean nonFinitePosition = movement.hasPosition()
                && (!Double.isFinite(movement.x())
                        || !Double.isFinite(movement.y())
                        || !Double.isFinite(movement.z()));
        // Non-finite packets never become rows; one timed before the capture start is dropped
        // without breaking the segment.
        if (nonFiniteRotation || nonFinitePosition) {
            if (movement.nanos() >= startNanos) {
                discontinuity();
            }
            return;
        }
        row(movement.nanos(), movement.hasRotation(), movement.hasPosition(), movement.x(), movement.y(), movement.z(),
                snapshot, false);
    }

    private void row(long nanos, boolean hasRotation, boolean hasPosition, double px, double py, double pz,
            PlayerSnapshot snapshot, boolean held) {
        if (nanos < startNanos) {
            return;
        }
        // A rotation echoing a teleport confirm, or a large position jump,
        // starts a new segment.
        boolean echo = echoNext && hasRotation && !held;
        // For example, a move from (0, 64, 0) to (5, 64, 4) sums to 9 blocks, which exceeds 8 and
        // starts a new segment.
        boolean teleport = this.hasPosition && hasPosition
                && (Math.abs(px - x) + Math.abs(py - y) + Math.abs(pz - z)) > TELEPORT_JUMP_BLOCKS;
        if (echo || teleport) {
            breakSegment();
            this.hasPosition = false;
        }
        // Also splits on time running backwards, or more than GAP_NANOS between rows.
        if (hasRow && (nanos < lastRowNanos || nanos - lastRowNanos > GAP_NANOS)) {
            breakSegment();
        }

        // The deferred break is applied here, so several breaks between two rows still advance the
        // id only once.
        if (pendingBreak) {
            if (hasRow) {
                segmentId++;
            }
            pendingBreak = false;
        }
        // Without a rotation in the packet, a look comes only from a fresh snapshot with finite
        // yaw and pitch.
        if (hasRotation) {
            hasLook = true;
        } else if (!hasLook && snapshot != null && snapshot.isFresh(nanos)
                && Float.isFinite(snapshot.yaw()) && Float.isFinite(snapshot.pitch())) {
            hasLook = true;
        }
        // Held rows keep a pending echo.
        if (!held) {
            echoNext = false;
        }
        if (hasPosition) {
            this.x = px;
            this.y = py;
            this.z = pz;
            this.hasPosition = true;
        }
        lastRowNanos = nanos;
        hasRow = true;
    }

    /**
     * Clearing echoNext means a teleport confirmation received before a break cannot cause a
     * second break on the next rotation.
     */
    private void breakSegment() {
        pendingBreak = true;
        echoNext = false;
    }
}

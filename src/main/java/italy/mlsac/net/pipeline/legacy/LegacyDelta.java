package italy.mlsac.net.pipeline.legacy;

/**
 * Model rotation change for one tick.
 *
 * <p>The first six values are transmitted to the backend; the divisor residues are calculated by
 * the analyzer but not serialized. Each axis contains the angle difference, acceleration and jolt,
 * plus the distance from the nearest multiple of the axis divisor.</p>
 *
 * @param yawTurn the yaw turn for this tick (deg).
 * @param yawTurnChange the yaw turn acceleration for this tick (deg/tick).
 * @param yawTurnJolt the yaw turn jolt for this tick (deg/tick^2).
 * @param yawDivisorResidue the distance of the yaw angle difference from its nearest stepped
 * multiple (deg). 0 if the step has not been resolved yet.
 * @param pitchTurn the pitch turn for this tick (deg).
 * @param pitchTurnChange the pitch turn acceleration for this tick (deg/tick).
 * @param pitchTurnJolt the pitch turn jolt for this tick (deg/tick^2).
 * @param pitchDivisorResidue the distance of the pitch angle difference from its nearest stepped
 * multiple (deg).
 */
public record LegacyDelta(float yawTurn, float pitchTurn, float yawTurnChange, float pitchTurnChange,
                          float yawTurnJolt, float pitchTurnJolt, float yawDivisorResidue, float pitchDivisorResidue) {

    /** Empty delta, produced for frames that do not rotate. */
    public static final LegacyDelta ZERO = new LegacyDelta(
            0, 0, 0, 0, 0, 0, 0, 0);

    /**
     * The six fields that are transmitted to the backend, excluding divisor residues.
     *
     * @return an array with the fields.
     */
    public float[] transmitted() {
        // The interleaved yaw/pitch order is the wire layout; the encoder maps index k to table
        // field k.
        return new float[]{
                this.yawTurn, this.pitchTurn,
                this.yawTurnChange, this.pitchTurnChange,
                this.yawTurnJolt, this.pitchTurnJolt
        };
    }

    /**
     * All eight fields calculated by the analyzer, including divisor residues.
     *
     * @return an array with the fields.
     */
    public float[] values() {
        // This is the transmitted order with the two residues added at indices 6 and 7.
        return new float[]{
                this.yawTurn, this.pitchTurn,
                this.yawTurnChange, this.pitchTurnChange,
                this.yawTurnJolt, this.pitchTurnJolt,
                this.yawDivisorResidue, this.pitchDivisorResidue
        };
    }

}

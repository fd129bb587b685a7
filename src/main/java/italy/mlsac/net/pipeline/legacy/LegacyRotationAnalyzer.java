package italy.mlsac.net.pipeline.legacy;

import italy.mlsac.net.pipeline.numeric.AngleWrap;

/**
 * Produces one {@link LegacyDelta} per rotation, keeping two independent axes.
 */
public final class LegacyRotationAnalyzer {

    /** Independent container for each component of the game angle. */
    private final LegacyAxis yawAxis = new LegacyAxis();
    private final LegacyAxis pitchAxis = new LegacyAxis();

    /** Whether a previous frame is already known. */
    private boolean hasLast;
    private float analyzedYaw;
    private float analyzedPitch;

    /**
     * Resets every support variable, including the last frame.
     */
    public void reset() {
        this.yawAxis.reset();
        this.pitchAxis.reset();
        this.hasLast = false;
        this.analyzedYaw = 0;
        this.analyzedPitch = 0;
    }

    /**
     * Returns the current divisor mode of the yaw axis.
     *
     * @return the yaw divisor mode, or 0 if it is still unknown.
     */
    double yawStepEstimate() {
        return this.yawAxis.mode();
    }

    /**
     * Exposes the calculation of derivatives for each axis of the angle.
     *
     * @param tagYaw current yaw in degrees.
     * @param tagPitch current pitch in degrees.
     * @return the calculated variations, or {@link LegacyDelta#ZERO} on the first frame after
     * resetting or for non-finite angles.
     */
    public LegacyDelta analyze(final float tagYaw, final float tagPitch) {
        // Non-finite angles are ignored.
        if (!Float.isFinite(tagYaw) || !Float.isFinite(tagPitch)) {
            // A non-finite frame leaves the last angles untouched, so the next delta is measured
            // from the last finite frame.
            return LegacyDelta.ZERO;
        }
        if (!this.hasLast) {
            // The first frame only seeds the reference angles, because there is no difference to
            // measure yet.
            this.analyzedYaw = tagYaw;
            this.analyzedPitch = tagPitch;
            // Restart the derivatives but keep the learned divisors.
            this.yawAxis.restart();
            this.pitchAxis.restart();
            this.hasLast = true;
            return LegacyDelta.ZERO;
        } else {
            // Wrap the yaw difference into a single turn.
            final float yawTurn = AngleWrap.remainderSingle(tagYaw - this.analyzedYaw);
            // Pitch is not wrapped, so it is taken as the raw difference.
            final float pitchTurn = tagPitch - this.analyzedPitch;
            // Each call advances the axis's derivative and divisor state by one tick.
            final float[] yawResults = this.yawAxis.step(yawTurn);
            final float[] pitchResults = this.pitchAxis.step(pitchTurn);
            this.analyzedYaw = tagYaw;
            this.analyzedPitch = tagPitch;
            // Index 0 is the rate, 1 the jolt and 2 the divisor residue, as returned by
            // LegacyAxis.step.
            return new LegacyDelta(yawTurn, pitchTurn, yawResults[0], pitchResults[0], yawResults[1],
                    pitchResults[1], yawResults[2], pitchResults[2]);
        }
    }

}

/*
 * Turns each new look into a RotationStep carrying the turn since the last look, its change from
 * the previous turn, and the change of that change, plus each axis's sensitivity step and how the
 * turn sits against it. The estimator sees each turn before the step is built, so a step already
 * reflects learning from its own turn. A still tick advances the derivatives with a zero turn.
 * Severing resets the baseline and derivatives but keeps the estimator. The first rotate after
 * construction or a sever only seeds the baseline and returns a step with valid false and zero
 * motion.
 */
package italy.mlsac.net.pipeline.rotation;

import italy.mlsac.net.pipeline.numeric.AngleWrap;

/**
 * Builds {@link RotationStep}s from successive looks: each turn, its change and its jolt, along
 * with the sensitivity step the {@link SensitivityEstimator} learns from the turn magnitudes.
 */
public final class RotationChain
{
    private final SensitivityEstimator estimator = new SensitivityEstimator();

    private boolean hasLast;

    /**
     * The look turns are measured from; only rotate moves it, so still ticks do not shift the
     * baseline.
     */
    private float analyzedYaw;

    private float analyzedPitch;

    /**
     * The previous tick's turn, zero after a still tick, which the next change is taken against.
     */
    private double yawTurnBefore;

    private double pitchTurnBefore;

    /**
     * The previous tick's change, which the next jolt is taken against.
     */
    private double previousAccelYaw;

    private double previousAccelPitch;

    /**
     * @param yaw the new look yaw
     * @param pitch the new look pitch
     */
    public RotationStep rotate(float yaw, float pitch)
    {
        if (!this.hasLast)
        {
            // the first look only seeds the baseline
            this.hasLast = true;
            this.analyzedYaw = yaw;
            this.analyzedPitch = pitch;
            return step(true, false, 0, 0, 0, 0, 0, 0);
        }
        // The yaw difference goes through AngleWrap.REMAINDER while pitch is a plain difference;
        // both are taken in double.
        double yawTurn = AngleWrap.REMAINDER.apply((double) yaw - this.analyzedYaw);
        double pitchTurn = (double) pitch - this.analyzedPitch;
        // This must run before analyzedYaw is overwritten, because the estimator takes the ulp of
        // the larger of the two yaws as its resolution.
        this.estimator.observe(Math.abs(yawTurn), Math.abs(pitchTurn), yaw, this.analyzedYaw);
        this.analyzedYaw = yaw;
        this.analyzedPitch = pitch;
        return advance(true, yawTurn, pitchTurn);
    }

    /**
     * Advances the chain by a tick without rotation.
     */
    public RotationStep still()
    {
        // Before any look, still neither starts the chain nor touches the derivatives.
        if (!this.hasLast)
        {
            return RotationStep.ABSENT;
        }
        // A still tick counts as a zero turn: after a turn of 2.0, the change is -2.0.
        return advance(false, 0, 0);
    }

    /**
     * Breaks the rotation chain, keeping the learned sensitivity.
     */
    public void severRotation()
    {
        this.hasLast = false;
        this.yawTurnBefore = 0.0;
        this.pitchTurnBefore = 0.0;
        this.previousAccelYaw = 0;
        this.previousAccelPitch = 0;
    }

    private RotationStep advance(boolean present, double yawTurn, double pitchTurn)
    {
        // Example: previous turn 1.0, previous change 0.5, new turn 3.0 gives change 2.0 and jolt
        // 1.5; both are then stored for the next tick.
        double yawTurnChange = yawTurn - this.yawTurnBefore;
        double pitchTurnChange = pitchTurn - this.pitchTurnBefore;
        double yawTurnJolt = yawTurnChange - this.previousAccelYaw;
        double pitchTurnJolt = pitchTurnChange - this.previousAccelPitch;
        this.yawTurnBefore = yawTurn;
        this.pitchTurnBefore = pitchTurn;
        this.previousAccelYaw = yawTurnChange;
        this.previousAccelPitch = pitchTurnChange;
        return step(
                present,
                true,
                yawTurn,
                pitchTurn,
                yawTurnChange,
                pitchTurnChange,
                yawTurnJolt,
                pitchTurnJolt
        );
    }

    private RotationStep step(
            boolean present,
            boolean valid,
            double yawTurn,
            double pitchTurn,
            double yawTurnChange,
            double pitchTurnChange,
            double yawTurnJolt,
            double pitchTurnJolt)
    {
        // The sensitivity is read on every step, seed and still ticks included.
        boolean yawValid = this.estimator.known(LookAxis.YAW);
        boolean pitchValid = this.estimator.known(LookAxis.PITCH);
        double yawSensStep = this.estimator.step(LookAxis.YAW);
        double pitchSensStep = this.estimator.step(LookAxis.PITCH);
        return new RotationStep(
                present,
                valid,
                yawTurn,
                pitchTurn,
                yawTurnChange,
                pitchTurnChange,
                yawTurnJolt,
                pitchTurnJolt,
                yawSensStep,
                pitchSensStep,
                yawValid,
                pitchValid,
                dots(yawTurn, yawSensStep, yawValid),
                dots(pitchTurn, pitchSensStep, pitchValid),
                divisorResidue(yawTurn, yawSensStep, yawValid),
                divisorResidue(pitchTurn, pitchSensStep, pitchValid)
        );
    }

    private static double dots(double delta, double mode, boolean valid)
    {
        // The turn in units of the step, e.g. 0.45 over 0.15 gives 3; zero when the step is
        // unknown or not positive.
        return valid && mode > 0.0 ? Math.abs(delta) / mode : 0.0;
    }

    // distance from the turn to the nearest whole multiple of the step
    private static double divisorResidue(double delta, double mode, boolean valid)
    {
        // A known step is always positive, since SensitivityAxis marks it known only from a
        // positive refined value, so the modulo below has a nonzero divisor.
        if (!valid)
        {
            return 0.0;
        }
        // Example: turn 0.47, step 0.15 leaves rest 0.02, and min(0.02, 0.13) is 0.02.
        double rest = Math.abs(delta) % mode;
        return Math.min(rest, mode - rest);
    }
}

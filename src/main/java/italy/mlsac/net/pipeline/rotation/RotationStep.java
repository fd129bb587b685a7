package italy.mlsac.net.pipeline.rotation;

/**
 * One tick of the rotation chain: the turn, its change and jolt, and how it sits against the
 * learned sensitivity step.
 */
public record RotationStep(
        boolean present,
        boolean valid,
        double yawTurn,
        double pitchTurn,
        double yawTurnChange,
        double pitchTurnChange,
        double yawTurnJolt,
        double pitchTurnJolt,
        double yawSensStep,
        double pitchSensStep,
        boolean yawSensKnown,
        boolean pitchSensKnown,
        double yawStepsTaken,
        double pitchStepsTaken,
        double yawDivisorResidue,
        double pitchDivisorResidue
) {

    /** No rotation at all: nothing present, nothing valid, every value zero. */
    public static final RotationStep ABSENT =
            new RotationStep(false, false, 0, 0, 0, 0, 0, 0, 0, 0, false, false, 0, 0, 0, 0);
}

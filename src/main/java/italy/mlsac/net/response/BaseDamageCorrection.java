package italy.mlsac.net.response;

/**
 * The pure arithmetic behind the damage correction: the base damage that
 * delivers a wanted final Y is {@code base × Y / current}.
 */
public final class BaseDamageCorrection {

    /** The band that counts as a perfect result. */
    static final double TOLERANCE = 0.01;

    /** A current final this small means the hit was fully absorbed. */
    static final double NEAR_ZERO = 1e-9;

    /** Maximum correction passes. */
    static final int MAX_PASSES = 2;

    private BaseDamageCorrection() {
    }

    /** Is the measured final damage off the target beyond the band? */
    public static boolean needsCorrection(final double finalDamage, final double targetFinal) {
        // Strictly greater, so a miss of exactly TOLERANCE already counts as on target.
        return Math.abs(finalDamage - targetFinal) > TOLERANCE;
    }

    /**
     * The corrected base for a wanted final, given the base used and the
     * damage it actually landed. When the landed damage is near zero, the
     * base gains the target instead of being scaled. Never negative.
     */
    public static double correctedBase(
            final double base,
            final double currentFinal,
            final double targetFinal) {
        // Example of the scaling: base 4 that landed 2, wanting 3, gives 4 × 3 / 2 = 6. A landed
        // value near zero would blow the ratio up, so the target is added to the base instead.
        final double corrected = Math.abs(currentFinal) < NEAR_ZERO
            ? base + targetFinal
            : base * targetFinal / currentFinal;
        // A negative target or a negative current final could make the result negative, so it is
        // clamped to zero.
        return Math.max(0.0, corrected);
    }
}

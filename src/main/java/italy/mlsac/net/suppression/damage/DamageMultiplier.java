package italy.mlsac.net.suppression.damage;

/**
 * One damage multiplier from both sides' percents: the attacker's dealt
 * reduction and the victim's taken increase compound. *Pure value; immutable.*
 *
 * @param value damage multiplier, 1.0 neutral
 */
public record DamageMultiplier(double value) {

    private static final double NEUTRAL_TOLERANCE = 1e-4;

    /**
     * Builds the multiplier from the two percents, dealt then taken.
     *
     * @param dealtPercent the attacker's dealt reduction percent
     * @param takenPercent the victim's taken increase percent
     * @return the compounded multiplier
     */
    public static DamageMultiplier of(final int dealtPercent, final int takenPercent) {
        // Example: dealt 20 and taken 50 give 0.8 × 1.5 = 1.2. Dealt 100 gives 0 whatever the
        // taken percent is.
        return new DamageMultiplier((1 - dealtPercent / 100.0) * (1 + takenPercent / 100.0));
    }

    /**
     * Whether the multiplier changes nothing.
     *
     * @return whether it is the neutral 1.0
     */
    public boolean neutral() {
        // The tolerance absorbs floating error, so pairs such as 20 dealt and 25 taken (0.8 ×
        // 1.25) count as neutral.
        return Math.abs(this.value - 1.0) < NEUTRAL_TOLERANCE;
    }
}

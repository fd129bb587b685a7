package italy.mlsac.net.suppression.damage;

/**
 * Scales a live damage event so its final damage lands on the target damage.
 * Primary mode scales every component; setting the base damage is the fallback,
 * and an event that neither brings within tolerance is left as is.
 */
public final class FinalDamageScaler {

    /**
     * How far the final damage may sit from the target and still count as exact.
     */
    public static final double TOLERANCE = 0.01;

    private static final double NEAR_ZERO = 1e-9;
    private static final int BASE_PASSES = 2;

    /**
     * Brings the event's final damage to the target, scaling every component
     * first and adjusting the base damage otherwise, re-measuring after each
     * base pass, or reports that neither landed within tolerance.
     *
     * @param event the live event to adjust
     * @param finalDamage the damage the event carries before the write
     * @param multiplier the multiplier to apply
     * @return the outcome classification
     */
    public DamageOutcome scale(final DamageEventModel event, final double finalDamage,
            final DamageMultiplier multiplier) {
        // The target is set from the damage before any write and is floored at zero. Example: a
        // multiplier of 0.5 on 10 damage aims for 5.
        final double target = Math.max(0.0, finalDamage * multiplier.value());
        // Component scaling succeeds only if the event had components and the result lands within
        // 0.01 of the target. Otherwise the base passes work on whatever the components left.
        if (scaledByComponents(event, multiplier) && close(event.finalDamage(), target)) {
            return DamageOutcome.SCALED;
        }
        // Each pass re-measures before writing, because the final damage need not follow the base
        // damage exactly.
        for (int pass = 0; pass < BASE_PASSES; pass++) {
            final double current = event.finalDamage();
            if (close(current, target)) {
                return DamageOutcome.SCALED;
            }
            // Example: with base 8, current 10 and target 5, the base becomes 4.
            final double base = current > NEAR_ZERO
                    //proportional correction when there is damage to scale;
                    //otherwise add the target to the base
                    ? event.baseDamage() * target / current
                    : event.baseDamage() + target;
            // The base damage is never written below zero.
            event.baseDamage(Math.max(0.0, base));
        }
        return close(event.finalDamage(), target) ? DamageOutcome.SCALED : DamageOutcome.LEFT_AS_IS;
    }

    private static boolean scaledByComponents(final DamageEventModel event,
            final DamageMultiplier multiplier) {
        try {
            return event.scaleComponents(multiplier.value());
        } catch (final RuntimeException componentsRejected) {
            //an event that cannot scale its components falls back to the base damage
            return false;
        }
    }

    private static boolean close(final double actual, final double target) {
        return Math.abs(actual - target) <= TOLERANCE;
    }
}

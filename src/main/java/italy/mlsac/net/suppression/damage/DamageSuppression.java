package italy.mlsac.net.suppression.damage;

import italy.mlsac.net.suppression.lag.hit.HitVerdict;
import italy.mlsac.net.suppression.lag.hit.MeleeKind;
import italy.mlsac.net.suppression.lag.hit.MissLag;
import italy.mlsac.net.suppression.standing.EffectReadout;

import java.util.Optional;
import java.util.UUID;

/**
 * The damage half of suppression: judges one damage event against the
 * attacker's and victim's current percents.
 */
public final class DamageSuppression {

    private final EffectReadout readout;
    private final MissLag miss;
    private final DamageCauses causes;
    private final FinalDamageScaler scaler;

    /**
     * Builds the suppression from its parts.
     *
     * @param readout the per-suspect effect view
     * @param miss the miss judge
     * @param causes the cause table
     * @param scaler the scaling arithmetic
     */
    public DamageSuppression(final EffectReadout readout, final MissLag miss,
            final DamageCauses causes, final FinalDamageScaler scaler) {
        this.readout = readout;
        this.miss = miss;
        this.causes = causes;
        this.scaler = scaler;
    }

    /**
     * Whether a damage event touches the suppression at all.
     *
     * @param attackerId the attacker, if any
     * @param victimId the damaged entity
     * @return whether the suppression may act
     */
    public boolean concerns(final UUID attackerId, final UUID victimId) {
        return this.readout.touches(attackerId, victimId);
    }

    /**
     * Judges one damage event: the miss check first, then the scaler once.
     *
     * @param event the event to judge
     * @param cause the cause name
     * @param attackerId the attacker, if any
     * @param victimId the damaged entity
     * @param tick the current tick
     * @return what was done
     */
    public DamageOutcome judgeDamage(final DamageEventModel event, final String cause,
            final UUID attackerId, final UUID victimId, final long tick) {
        // Events where neither side is tracked leave before any cause lookup.
        if (!this.concerns(attackerId, victimId)) {
            return DamageOutcome.UNCHANGED;
        }
        // The miss check runs first and only when there is an attacker. A cancelled event is never
        // scaled.
        if (attackerId != null && this.missed(cause, attackerId, tick)) {
            event.cancel();
            return DamageOutcome.MISSED;
        }
        //scaling cannot change a zero
        final double finalDamage = event.finalDamage();
        if (finalDamage <= 0.0) {
            return DamageOutcome.UNCHANGED;
        }
        // Each side counts only when its entity is present and the cause is not excluded for that
        // side. Otherwise its percent is zero.
        final int dealt = attackerId != null && this.causes.dealtApplies(cause) ? this.readout.dealtPercent(attackerId) : 0;
        final int taken = victimId != null && this.causes.takenApplies(cause) ? this.readout.takenPercent(victimId) : 0;
        // Two zero percents would make exactly 1.0, so this returns before the multiplier is
        // built.
        if (dealt == 0 && taken == 0) {
            return DamageOutcome.UNCHANGED;
        }
        final DamageMultiplier multiplier = DamageMultiplier.of(dealt, taken);
        // Nonzero percents can still cancel out, for example 20 dealt and 25 taken.
        if (multiplier.neutral()) {
            return DamageOutcome.UNCHANGED;
        }
        // finalDamage is the value read before any write, so the target stays fixed while the
        // scaler changes the event.
        return this.scaler.scale(event, finalDamage, multiplier);
    }

    /** The miss check, applied only to melee causes. */
    private boolean missed(final String cause, final UUID attackerId, final long tick) {
        final Optional<MeleeKind> kind = this.causes.meleeKind(cause);
        // Non-melee causes never reach the miss judge.
        return kind.isPresent() && this.miss.judge(attackerId, kind.get(), tick) == HitVerdict.MISSED;
    }
}

package italy.mlsac.net.suppression.trick;

import italy.mlsac.net.suppression.plan.TrickTuning;
import italy.mlsac.net.suppression.plan.TrickType;
import italy.mlsac.net.suppression.server.SuspectBody;

import java.util.Locale;
import java.util.Optional;

/**
 * Drops the item in the suspect's main hand, thrown along the look direction.
 * When the tuning requires a blade, only a sword is dropped.
 */
public final class DropWeaponTrick implements TrickEffect {

    /** How long the dropped item cannot be picked up, in ticks. */
    public static final int PICKUP_DELAY_TICKS = 40;

    private static final String SWORD_SUFFIX = "_SWORD";

    @Override
    public TrickType type() {
        return TrickType.DROP_WEAPON;
    }

    @Override
    public boolean perform(final SuspectBody body, final TrickTuning tuning) {
        if (body.dead() || body.creativeOrSpectator()) {
            return false;
        }
        // A blank material name counts as an empty hand, so nothing is dropped and false is
        // returned.
        final Optional<String> material = body.mainHandMaterial().filter(name -> !name.isBlank());
        if (material.isEmpty()) {
            return false;
        }
        // The suffix check ignores case: "diamond_sword" passes, while an axe or bow is refused
        // when a blade is required.
        if (tuning.bladeRequired()
                && !material.get().toUpperCase(Locale.ROOT).endsWith(SWORD_SUFFIX)) {
            return false;
        }
        // The horizontal push scales the unit look vector, then the vertical part is set from
        // upwardPush.
        final var velocity = body.lookDirection().normalized()
                .scaled(tuning.sidewaysPush())
                .withY(tuning.upwardPush());
        // Forty ticks keeps the item out of reach for about two seconds at twenty ticks per
        // second.
        body.dropMainHand(velocity, PICKUP_DELAY_TICKS);
        return true;
    }
}

package italy.mlsac.net.pipeline.server;

import java.util.Iterator;
import java.util.List;
import java.util.Optional;

import org.bukkit.NamespacedKey;
import org.bukkit.Registry;
import org.bukkit.attribute.Attributable;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.entity.Player;

/**
 * Ticks a player takes to recharge an attack, read through the attack-speed attribute once a slot has shown that
 * the attribute agrees with {@link Player#getCooldownPeriod()}. The attribute is looked up under either of its
 * registry key names and resolved once.
 */
final class PaperChargePeriod implements ChargePeriod {

    /**
     * The first key the registry resolves wins, so this order decides which name is used when both
     * are present.
     */
    private static final List<String> KEYS_IN_LOOKUP_ORDER = List.of(
            "attack_speed",
            "generic.attack_speed");

    /** {@code Optional} rather than the value so a server lacking both keys is not looked up twice. */
    private volatile Optional<Attribute> resolved;

    /**
     * Without a slot there is nowhere to pin the attribute, so this overload always reads the
     * getter.
     */
    @Override
    public Float ticks(Player player) {
        return player.getCooldownPeriod();
    }

    /**
     * Reads the slot's stored attack-speed attribute instead of {@link Player#getCooldownPeriod()} once one is
     * pinned.
     *
     * <p>Until then the getter is the answer. The first time a slot is read, the attribute's period is compared
     * bit for bit with the getter: a match pins the attribute on the slot, a mismatch or a missing attribute marks
     * the slot unfit, and an unfit slot keeps reading the getter.
     */
    @Override
    public Float ticks(ServerPlayerSlot slot) {
        // Once pinned, every later read of this slot uses the attribute and never calls the
        // getter.
        var attackSpeed = slot.attackSpeed();
        if (attackSpeed != null) {
            return period(attackSpeed);
        }
        Player player = slot.player();
        // The getter's value is returned either way and serves as the reference for the comparison below.
        float served = player.getCooldownPeriod();
        // Each slot is compared at most once: a match pins the attribute, and anything else marks
        // the slot unfit for good.
        if (!slot.attackSpeedUnfit()) {
            var found = attribute().map(player::getAttribute).orElse(null);
            // Raw bits, not ==, so 0.0 and -0.0 count as different while identical NaN patterns
            // count as equal.
            if (found != null && Float.floatToRawIntBits(period(found)) == Float.floatToRawIntBits(served)) {
                slot.attackSpeed(found);
            }
            else {
                slot.markAttackSpeedUnfit();
            }
        }
        return served;
    }

    private static float period(org.bukkit.attribute.AttributeInstance attackSpeed) {
        // Attribute value 4.0 gives 1 / 4 * 20 = 5.0 ticks; value 1.6 gives 12.5 ticks.
        return (float) (1.0 / attackSpeed.getValue() * 20.0);
    }

    /** Resolves the attack-speed attribute across both key names, once. */
    private Optional<Attribute> attribute() {
        // Callers that race here may each look the attribute up; the last volatile write wins.
        Optional<Attribute> known = resolved;
        if (known == null) {
            known = lookUp();
            resolved = known;
        }
        return known;
    }

    private static Optional<Attribute> lookUp() {
        try {
            for (String key : KEYS_IN_LOOKUP_ORDER) {
                // An unreadable registry degrades to no attribute rather than failing.
                Attribute found = Registry.ATTRIBUTE.get(NamespacedKey.minecraft(key));
                if (found != null) {
                    return Optional.of(found);
                }
            }
            return Optional.empty();
        }
        catch (RuntimeException | LinkageError unsupported) {
            return Optional.empty();
        }
    }
}

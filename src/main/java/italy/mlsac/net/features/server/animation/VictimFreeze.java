package italy.mlsac.net.features.server.animation;

import italy.mlsac.net.banimation.FreezeSpec;
import italy.mlsac.net.features.server.catalog.PotionKinds;

import java.lang.reflect.Method;
import java.util.Optional;
import java.util.UUID;

import org.bukkit.GameMode;
import org.bukkit.NamespacedKey;
import org.bukkit.Registry;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.attribute.AttributeModifier;
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffect;

/**
 * Applies and lifts the potion effects and jump modifier that hold a victim
 * still during the animation.
 */
public final class VictimFreeze {

    /**
     * Identity of the jump-strength modifier, fixed so it can always be found
     * and removed again.
     */
    static final UUID NO_JUMP_ID = UUID.fromString("5d1f3c2e-8a47-4b0e-9c51-6d4c0e2a91b3");
    /**
     * Matched by name as well as by id when the modifier is removed.
     */
    static final String NO_JUMP_NAME = "mlsac_animation_no_jump";

    /**
     * Jump strength may not exist on every server version, so it is looked up
     * by name and the feature falls back to the jump-boost path when it is absent.
     */
    private static final Optional<Attribute> JUMP_STRENGTH = jumpStrength();
    /**
     * Used in preference to plain addModifier when the server's attribute API offers it; looked up
     * once.
     */
    private static final Optional<Method> ADD_TRANSIENT = addTransient();

    private final PotionKinds potions;

    public VictimFreeze(PotionKinds potions) {
        this.potions = potions;
    }

    /** The potion lookup this uses. */
    public PotionKinds potions() {
        return potions;
    }

    /**
     * Makes the victim invisible for a while.
     *
     * @param player the victim
     * @param ticks  how long the invisibility lasts
     */
    public void hide(Player player, int ticks) {
        give(player, "INVISIBILITY", ticks, 0);
    }

    /**
     * Applies slowness, no jumping and levitation for the configured time, and
     * turns off flight outside creative and spectator mode.
     *
     * @param player the victim
     * @param freeze the flight's timetable
     */
    public void apply(Player player, FreezeSpec freeze) {
        give(player, "SLOWNESS", freeze.slowTicks(), freeze.slownessAmplifier());
        // Jump boost is the fallback only when the jump-strength modifier could not be put on.
        if (!takeJump(player)) {
            give(player, "JUMP_BOOST", freeze.slowTicks(), freeze.jumpAmplifier());
        }
        give(player, "LEVITATION", freeze.levitationTicks(), freeze.levitationAmplifier());
        GameMode mode = player.getGameMode();
        // Creative and spectator players keep their flight.
        if (mode != GameMode.CREATIVE && mode != GameMode.SPECTATOR) {
            player.setFlying(false);
            player.setAllowFlight(false);
        }
    }

    /**
     * Removes slowness and jump boost and gives the jump back.
     *
     * @param player the victim
     */
    public void lift(Player player) {
        // Levitation and invisibility are not removed here; levitation runs out by its own
        // duration.
        potions.find("SLOWNESS").ifPresent(player::removePotionEffect);
        potions.find("JUMP_BOOST").ifPresent(player::removePotionEffect);
        giveJumpBack(player);
    }

    /**
     * Removes the no-jump modifier from the player's jump strength.
     *
     * @param player the victim (the modifier is found by name or identity)
     */
    public void giveJumpBack(Player player) {
        jumpInstance(player).ifPresent(instance -> {
            for (AttributeModifier modifier : instance.getModifiers()) {
                // Either identity is enough, so a modifier matching only the name or only the id
                // is still removed.
                if (NO_JUMP_NAME.equals(modifier.getName()) || NO_JUMP_ID.equals(modifier.getUniqueId())) {
                    instance.removeModifier(modifier);
                }
            }
        });
    }

    private boolean takeJump(Player player) {
        Optional<AttributeInstance> instance = jumpInstance(player);
        if (instance.isEmpty()) {
            return false;
        }
        try {
            // Any earlier copy comes off first, so a repeated apply neither stacks nor collides on
            // the fixed id.
            giveJumpBack(player);
            // MULTIPLY_SCALAR_1 scales by (1 + amount); -1 gives a factor of 0, so a strength of
            // 0.42 becomes 0.
            AttributeModifier noJump = new AttributeModifier(
                    NO_JUMP_ID, NO_JUMP_NAME, -1.0d, AttributeModifier.Operation.MULTIPLY_SCALAR_1);
            if (ADD_TRANSIENT.isPresent()) {
                ADD_TRANSIENT.get().invoke(instance.get(), noJump);
            } else {
                instance.get().addModifier(noJump);
            }
            return true;
        } catch (ReflectiveOperationException | RuntimeException | LinkageError failed) {
            return false;
        }
    }

    private static Optional<AttributeInstance> jumpInstance(Player player) {
        try {
            return JUMP_STRENGTH.map(player::getAttribute);
        } catch (RuntimeException | LinkageError unavailable) {
            return Optional.empty();
        }
    }

    private static Optional<Attribute> jumpStrength() {
        // The unprefixed key is tried first, then the prefixed one; a null lookup moves on to the
        // next key.
        for (String key : new String[]{"jump_strength", "generic.jump_strength"}) {
            try {
                Attribute attribute = Registry.ATTRIBUTE.get(NamespacedKey.minecraft(key));
                if (attribute == null) {
                    continue;
                }
                return Optional.of(attribute);
            } catch (RuntimeException | LinkageError unavailable) {
                // The other spelling is the one worth trying.
            }
        }
        return Optional.empty();
    }

    private static Optional<Method> addTransient() {
        try {
            return Optional.of(AttributeInstance.class.getMethod("addTransientModifier", AttributeModifier.class));
        } catch (NoSuchMethodException | RuntimeException | LinkageError missing) {
            return Optional.empty();
        }
    }

    private void give(Player player, String kind, int ticks, int amplifier) {
        // Zero or negative durations add no effect at all.
        if (ticks <= 0) {
            return;
        }
        // An unknown potion kind is skipped silently; effects are neither ambient nor show
        // particles.
        potions.find(kind).ifPresent(type -> player.addPotionEffect(new PotionEffect(
                type, ticks, amplifier, false, false)));
    }
}

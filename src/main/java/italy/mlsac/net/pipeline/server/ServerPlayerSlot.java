package italy.mlsac.net.pipeline.server;

import org.bukkit.attribute.AttributeInstance;
import org.bukkit.entity.Player;

/**
 * One player together with the attribute instances resolved for it, so readers sharing the slot look each
 * attribute up only once.
 */
public final class ServerPlayerSlot {

    private final Player player;
    /**
     * Accessors are package-private, so only readers in this package pin or read the instances.
     */
    private AttributeInstance interactionRange;
    private AttributeInstance attackSpeed;
    /** Set once the attack-speed attribute disagreed with the getter; from then on the getter is read. */
    private boolean attackSpeedUnfit;

    /**
     * Fields are neither volatile nor guarded, so a slot should stay on one thread. It starts with
     * nothing pinned and not unfit.
     */
    public ServerPlayerSlot(Player player) {
        this.player = player;
    }

    public Player player() {
        return player;
    }

    /** The stored instance, or {@code null} while none has been pinned yet. */
    AttributeInstance interactionRange() {
        return interactionRange;
    }

    void interactionRange(AttributeInstance instance) {
        interactionRange = instance;
    }

    /** The stored instance, or {@code null} while none has been pinned yet. */
    AttributeInstance attackSpeed() {
        return attackSpeed;
    }

    void attackSpeed(AttributeInstance instance) {
        attackSpeed = instance;
    }

    boolean attackSpeedUnfit() {
        return attackSpeedUnfit;
    }

    void markAttackSpeedUnfit() {
        // Nothing clears this flag, so comparing again needs a new slot.
        attackSpeedUnfit = true;
    }
}

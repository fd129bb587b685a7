package italy.mlsac.net.suppression.server.bukkit.motion;

import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;

/**
 * Reports whether the body is climbing.
 *
 * The right read is fixed once for the running server rather than asked each tick or each player,
 * so the rest of the detector holds one immutable value instead of branching over the server
 * version.
 */
@FunctionalInterface
public interface ClimbCheck {

    /**
     * Whether the body is climbing.
     *
     * @param player the player to read
     *
     * @return true when the body is on climbable geometry
     */
    boolean climbing(Player player);

    /**
     * Binds the check that the running server answers with.
     *
     * The climbing flag is used where {@code LivingEntity#isClimbing} exists, and the climbable
     * block is read instead where it is missing.
     *
     * @return the strategy fixed for this server
     */
    static ClimbCheck forThisServer() {
        try {
            // The method is probed once by reflection. Its presence alone selects the flag.
            LivingEntity.class.getMethod("isClimbing");
            return new ClimbingFlag();
        } catch (final NoSuchMethodException absent) {
            // Without isClimbing, the block the body stands in is read instead.
            return new ClimbableBlock();
        }
    }
}

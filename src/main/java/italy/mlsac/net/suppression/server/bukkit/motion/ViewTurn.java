package italy.mlsac.net.suppression.server.bukkit.motion;

import org.bukkit.entity.Player;

/**
 * Carries the view a new yaw and pitch, as the strategy decides.
 *
 * Which to use for a given server is fixed by {@link ViewTurnChoice}.
 */
@FunctionalInterface
public interface ViewTurn {

    /**
     * Turns the player's view by the given deltas.
     *
     * @param player the body to turn
     * @param syncId the sync identifier for the turn
     * @param yawDelta the change in yaw, in degrees
     * @param pitchDelta the change in pitch, in degrees
     */
    void turn(Player player, int syncId, double yawDelta, double pitchDelta);
}

package italy.mlsac.net.suppression.server.bukkit.motion;

import italy.mlsac.net.suppression.lag.runtime.LagActuator;
import italy.mlsac.net.suppression.motion.Vec3;
import italy.mlsac.net.suppression.motion.WorldPoint;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.util.Vector;

/**
 * Drives one player's body through teleport, velocity, and turn.
 *
 * Movement is delegated to the injected {@link TeleportRoute}.
 */
final class BukkitLagActuator implements LagActuator {

    private final Player player;

    private final TeleportRoute route;

    private final ViewTurn viewTurn;

    /**
     * Binds the actuator to one player's body.
     *
     * @param player the body it drives
     * @param route how a non-rotated move travels
     * @param viewTurn how a rotation is carried to the client
     */
    BukkitLagActuator(final Player player, final TeleportRoute route, final ViewTurn viewTurn) {
        this.player = player;
        this.route = route;
        this.viewTurn = viewTurn;
    }

    @Override
    public void setBack(final WorldPoint target, final float fallDistanceToRestore) {
        // Only the position is set back. The current yaw and pitch are carried over so the view
        // does not jump.
        final Location here = this.player.getLocation();
        // The world comes from the player, not from target.world().
        final Location back = new Location(this.player.getWorld(), target.x(), target.y(), target.z(),
            here.getYaw(), here.getPitch());
        // Fall distance is restored in the arrival callback, so a failed move leaves it untouched.
        this.route.travel(this.player, back, () -> this.player.setFallDistance(fallDistanceToRestore));
    }

    @Override
    public void pushVelocity(final Vec3 velocity) {
        this.player.setVelocity(new Vector(velocity.x(), velocity.y(), velocity.z()));
    }

    @Override
    public void turnView(final int syncId, final double yawDelta, final double pitchDelta) {
        this.viewTurn.turn(this.player, syncId, yawDelta, pitchDelta);
    }
}

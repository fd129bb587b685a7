package italy.mlsac.net.suppression.server.bukkit.motion;

import org.bukkit.Location;
import org.bukkit.entity.Player;

/**
 * Turns the view by a teleport that keeps the body where it stands, restoring the fall distance
 * once the move has landed.
 *
 * The route is handed in so the turn travels the same way every other move does.
 */
public final class InPlaceTurn implements ViewTurn {

    private static final float LOWEST_PITCH = -90.0F;

    private static final float HIGHEST_PITCH = 90.0F;

    private final TeleportRoute route;

    /**
     * Performs the turns through a teleport over the given route.
     *
     * @param route how the turning travels, kept in step with ordinary moves
     */
    public InPlaceTurn(final TeleportRoute route) {
        this.route = route;
    }

    @Override
    public void turn(final Player player, final int syncId, final double yawDelta, final double pitchDelta) {
        final Location here = player.getLocation();
        // The fall distance is captured before the move so it can be put back once the move lands.
        final float fallBlocks = player.getFallDistance();
        // Yaw is not wrapped and may leave the 0 to 360 range.
        here.setYaw((float) (here.getYaw() + yawDelta));
        // Pitch is clamped to -90 to 90. For example, 80 plus a delta of 25 gives 90.
        here.setPitch(Math.max(InPlaceTurn.LOWEST_PITCH,
            Math.min(InPlaceTurn.HIGHEST_PITCH, (float) (here.getPitch() + pitchDelta))));
        // The syncId is not used by this turn.
        this.route.travel(player, here, () -> player.setFallDistance(fallBlocks));
    }
}

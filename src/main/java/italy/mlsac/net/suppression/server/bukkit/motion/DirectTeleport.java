package italy.mlsac.net.suppression.server.bukkit.motion;

import italy.mlsac.net.suppression.server.bukkit.cadence.OwnTeleports;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerTeleportEvent;

/**
 * Moves the body through a plain synchronous teleport, marking the move as the plugin's own for its
 * duration.
 *
 * {@code arrived} runs only when the teleport succeeded.
 */
public final class DirectTeleport implements TeleportRoute {

    private final OwnTeleports ownTeleports;

    /**
     * Carries the moves through the plugin's own-teleport marker.
     *
     * @param ownTeleports the marker that tells the plugin its own move from a foreign one
     */
    public DirectTeleport(final OwnTeleports ownTeleports) {
        this.ownTeleports = ownTeleports;
    }

    @Override
    public void travel(final Player player, final Location target, final Runnable arrived) {
        final UUID suspectId = player.getUniqueId();
        // The marker is set before the teleport, so anything observing this move during the call
        // sees it as the plugin's own.
        this.ownTeleports.begin(suspectId);
        try {
            // teleport returns false when the move did not happen, and arrived is then skipped.
            if (player.teleport(target, PlayerTeleportEvent.TeleportCause.PLUGIN)) {
                arrived.run();
            }
        } finally {
            // Released in finally, so the marker is cleared even if the teleport or arrived
            // throws.
            this.ownTeleports.finish(suspectId);
        }
    }
}

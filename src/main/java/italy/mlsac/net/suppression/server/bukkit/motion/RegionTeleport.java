package italy.mlsac.net.suppression.server.bukkit.motion;

import italy.mlsac.net.console.LogTopic;
import italy.mlsac.net.console.PluginLog;
import italy.mlsac.net.schedule.TaskLane;
import italy.mlsac.net.schedule.TaskScheduler;
import italy.mlsac.net.schedule.TaskTiming;
import italy.mlsac.net.suppression.server.bukkit.cadence.OwnTeleports;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerTeleportEvent;

/**
 * Moves the body asynchronously then runs {@code arrived} on the lane following the body.
 *
 * The own-teleport marker is held until the asynchronous move completes; a failed move is logged
 * and {@code arrived} is skipped.
 */
public final class RegionTeleport implements TeleportRoute {

    private final OwnTeleports ownTeleports;

    private final TaskScheduler scheduler;

    private final PluginLog log;

    /**
     * Carries the moves through the plugin's own-teleport marker and the scheduler whose lane the
     * arrival runs on.
     *
     * @param ownTeleports the marker that tells the plugin its own move from a foreign one
     * @param scheduler forces {@code arrived} onto the lane following the body
     * @param log receives a teleport that failed so it cannot pass unseen
     */
    public RegionTeleport(final OwnTeleports ownTeleports, final TaskScheduler scheduler, final PluginLog log) {
        this.ownTeleports = ownTeleports;
        this.scheduler = scheduler;
        this.log = log;
    }

    @Override
    public void travel(final Player player, final Location target, final Runnable arrived) {
        final UUID suspectId = player.getUniqueId();
        // The marker is taken before the asynchronous call and released only in settled, so it
        // spans the whole move.
        this.ownTeleports.begin(suspectId);
        // A null result counts as not moved.
        player.teleportAsync(target, PlayerTeleportEvent.TeleportCause.PLUGIN)
            .whenComplete((moved, failure) -> this.settled(suspectId, Boolean.TRUE.equals(moved), failure, arrived));
    }

    /**
     * Runs when the future completes, possibly off the player's lane.
     */
    private void settled(final UUID suspectId, final boolean moved, final Throwable failure, final Runnable arrived) {
        // The marker is finished first on every outcome, so it never outlives the move.
        this.ownTeleports.finish(suspectId);
        if (failure != null) {
            // A failure is only logged at debug, and arrived is skipped.
            this.log.debug(LogTopic.SUPPRESSION,
                () -> "engine teleport failed: " + failure);
            return;
        }
        // A result of false with no failure skips arrived without logging anything.
        if (moved) {
            // Resubmitted onto the player's lane because the completion thread is not guaranteed
            // to be that lane.
            this.scheduler.submit(TaskLane.following(suspectId), TaskTiming.immediately(), arrived);
        }
    }
}

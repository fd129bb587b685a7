package italy.mlsac.net.features.live;

import italy.mlsac.net.alerting.DeliveryLane;
import italy.mlsac.net.player.PlayerDirectory;
import italy.mlsac.net.player.PlayerView;
import italy.mlsac.net.schedule.TaskLane;
import italy.mlsac.net.schedule.TaskScheduler;
import italy.mlsac.net.schedule.TaskTiming;
import italy.mlsac.net.scoring.PlayerThread;

import java.util.UUID;

/**
 * Scheduler-backed deliveries: hops onto a player's own lane or the main
 * lane, and a next-tick run that only happens for online players.
 */
public final class SchedulerLanes implements DeliveryLane, PlayerThread {

    private final TaskScheduler scheduler;
    private final PlayerDirectory players;

    public SchedulerLanes(TaskScheduler scheduler, PlayerDirectory players) {
        this.scheduler = scheduler;
        this.players = players;
    }

    @Override
    public void onPlayerThread(UUID player, Runnable task) {
        // Runs the task on the lane that follows this player rather than on the main lane.
        scheduler.submit(TaskLane.following(player), TaskTiming.immediately(), task);
    }

    @Override
    public void onMainThread(Runnable task) {
        scheduler.submit(TaskLane.MAIN, TaskTiming.immediately(), task);
    }

    @Override
    public boolean online(UUID player) {
        // A player the directory does not know counts as offline, so this never fails on an
        // unknown id.
        return players.byId(player).map(PlayerView::online).orElse(false);
    }

    /**
     * Submit the task on the player's own lane, or abandon it when the player
     * is not online at submission time.
     */
    @Override
    public boolean runNextTick(UUID player, Runnable task) {
        // Being online is checked only at submission. A later departure does not withdraw the
        // queued task, and true means only that the task was queued.
        if (!online(player)) {
            return false;
        }
        onPlayerThread(player, task);
        return true;
    }
}

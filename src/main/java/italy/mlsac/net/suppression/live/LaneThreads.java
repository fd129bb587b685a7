/*
 * Runs suppression work through the task scheduler. Global tasks go to the main lane, while
 * suspect tasks go to a lane that follows the suspect, with a fallback that sends the offline task
 * to the main lane.
 */
package italy.mlsac.net.suppression.live;

import italy.mlsac.net.player.PlayerDirectory;
import italy.mlsac.net.player.PlayerView;
import italy.mlsac.net.schedule.TaskLane;
import italy.mlsac.net.schedule.TaskScheduler;
import italy.mlsac.net.schedule.TaskTiming;
import italy.mlsac.net.suppression.server.ServerThreads;

import java.util.UUID;

public final class LaneThreads implements ServerThreads {

    private final TaskScheduler scheduler;
    private final PlayerDirectory players;

    public LaneThreads(TaskScheduler scheduler, PlayerDirectory players) {
        this.scheduler = scheduler;
        this.players = players;
    }

    @Override
    public void onSuspectThread(UUID suspectId, Runnable whileOnline, Runnable whenOffline) {
        // An unknown id counts as offline, so whenOffline is queued on the main lane and
        // whileOnline never runs.
        boolean online = players.byId(suspectId).map(PlayerView::online).orElse(false);
        if (!online) {
            onGlobalThread(whenOffline);
            return;
        }
        // The lane is given a fallback that queues whenOffline on the main lane; whileOnline
        // itself is submitted to run immediately on the suspect's lane.
        scheduler.submit(TaskLane.following(suspectId, () -> onGlobalThread(whenOffline)),
                TaskTiming.immediately(), whileOnline);
    }

    @Override
    public void onGlobalThread(Runnable task) {
        scheduler.submit(TaskLane.MAIN, TaskTiming.immediately(), task);
    }
}

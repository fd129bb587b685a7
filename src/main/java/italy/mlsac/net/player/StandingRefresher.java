package italy.mlsac.net.player;

import italy.mlsac.net.schedule.TaskLane;
import italy.mlsac.net.schedule.TaskScheduler;
import italy.mlsac.net.schedule.TaskTicket;
import italy.mlsac.net.schedule.TaskTiming;

import java.util.UUID;

/**
 * Keeps the {@link StandingCache} current: one refresh pass over the online players each period, plus
 * an immediate refresh for any player a permission change flagged.
 */
public final class StandingRefresher {

	private final TaskScheduler scheduler;
	private final PlayerDirectory players;
	private final StandingCache standings;
	private final PermissionChanges changes;
	private TaskTicket task;
	private PermissionChanges.Closing listening;

	public StandingRefresher(TaskScheduler scheduler, PlayerDirectory players, StandingCache standings) {
		this(scheduler, players, standings, PermissionChanges.NONE);
	}

	public StandingRefresher(
			TaskScheduler scheduler,
			PlayerDirectory players,
			StandingCache standings,
			PermissionChanges changes) {
		this.scheduler = scheduler;
		this.players = players;
		this.standings = standings;
		this.changes = changes;
	}

	public void start() {
		// The first repeat comes one full period later, so the direct refreshAll below covers
		// startup.
		task = scheduler.submit(TaskLane.MAIN, TaskTiming.repeating(
				StandingCache.RESAMPLE_TICKS, StandingCache.RESAMPLE_TICKS), this::refreshAll);
		listening = changes.listen(this::refreshOne);
		refreshAll();
	}

	public void stop() {
		// The null checks make a second stop, or a stop before start, do nothing beyond clearing.
		if (task != null) {
			task.cancel();
			task = null;
		}
		if (listening != null) {
			listening.close();
			listening = null;
		}
		// Clearing makes every player read UNKNOWN until refreshed again.
		standings.clear();
	}

	private void refreshAll() {
		// Each player gets a task on their own lane; this pass only reads the online list.
		for (PlayerView player : players.online()) refreshOne(player.id());
	}

	/** One player's refresh on their lane; a player no longer found is skipped. */
	private void refreshOne(UUID who) {
		scheduler.submit(TaskLane.following(who), TaskTiming.immediately(),
				() -> players.byId(who).ifPresent(standings::refresh));
	}
}

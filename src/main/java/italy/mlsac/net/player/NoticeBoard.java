package italy.mlsac.net.player;

import italy.mlsac.net.schedule.TaskLane;
import italy.mlsac.net.schedule.TaskScheduler;
import italy.mlsac.net.schedule.TaskTiming;

import java.util.List;
import java.util.UUID;
import java.util.function.Predicate;

/**
 * Delivers a pre-formatted block of chat lines to everyone online who currently matches an audience
 * rule. The rule is re-evaluated at delivery time, not when the message was composed.
 */
public final class NoticeBoard {

	private final PlayerDirectory players;
	private final TaskScheduler scheduler;

	public NoticeBoard(PlayerDirectory players, TaskScheduler scheduler) {
		this.players = players;
		this.scheduler = scheduler;
	}

	/** Send the lines to every current match of the audience, each on that player's own lane. */
	public void broadcast(Predicate<PlayerView> audience, List<String> coloredLines) {
		// The online list is read on the main lane, and each delivery is then handed to that
		// player's lane.
		scheduler.submit(TaskLane.MAIN, TaskTiming.immediately(), () -> {
			for (PlayerView player : players.online()) {
				// Only the id is captured, so delivery re-resolves the player and skips anyone who
				// left meanwhile.
				UUID id = player.id();
				scheduler.submit(TaskLane.following(id), TaskTiming.immediately(),
						() -> deliver(id, audience, coloredLines));
			}
		});
	}

	/** Send the lines to one player after a delay — still only if they then match the audience. */
	public void sendLater(UUID player, Predicate<PlayerView> audience, List<String> coloredLines, long delayTicks) {
		// No check happens now; online status and audience are tested after the delay.
		scheduler.submit(TaskLane.following(player), TaskTiming.after(delayTicks),
				() -> deliver(player, audience, coloredLines));
	}

	private void deliver(UUID player, Predicate<PlayerView> audience, List<String> lines) {
		// The audience is tested at delivery, so a permission change made after composing still
		// counts.
		players.byId(player)
				.filter(PlayerView::online)
				.filter(audience)
				.ifPresent(view -> lines.forEach(view::sendMessage));
	}
}

package italy.mlsac.net.lifecycle;

import italy.mlsac.net.bus.EventBus;
import italy.mlsac.net.bus.Subscription;
import italy.mlsac.net.player.PlayerDirectory;
import italy.mlsac.net.player.PlayerJoined;
import italy.mlsac.net.player.PlayerLeft;
import italy.mlsac.net.player.PlayerView;
import italy.mlsac.net.schedule.TaskLane;
import italy.mlsac.net.schedule.TaskScheduler;
import italy.mlsac.net.schedule.TaskTicket;
import italy.mlsac.net.schedule.TaskTiming;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Drives {@link PlayerTick} from one task per online player.
 *
 * <p>Unlike the global {@link RepeatingTickSource}, which fires on the main thread, each player
 * gets their own repeating task on the lane {@link TaskLane#following following that player}, and
 * the task is cancelled when the player leaves.
 */
public final class PerPlayerTickSource implements TickSource {

	private final TaskScheduler scheduler;
	private final EventBus bus;
	private final PlayerDirectory players;
	private final Map<UUID, TaskTicket> tasks = new ConcurrentHashMap<>();
	private final List<Subscription> subscriptions = new ArrayList<>();

	public PerPlayerTickSource(TaskScheduler scheduler, EventBus bus, PlayerDirectory players) {
		this.scheduler = scheduler;
		this.bus = bus;
		this.players = players;
	}

	@Override
	public void start() {
		subscriptions.add(bus.subscribe(PlayerJoined.class, joined -> begin(joined.player())));
		// Subscribe before scanning online players, so a player joining during the scan isn't
		// missed. If they show up in both, begin replaces the earlier task.
		subscriptions.add(bus.subscribe(PlayerLeft.class, left -> end(left.player())));

		// Players already online when this starts never fire PlayerJoined.
		for (PlayerView player : players.online()) {
			begin(player.id());
		}
	}

	@Override
	public void stop() {
		subscriptions.forEach(Subscription::cancel);
		subscriptions.clear();
		// Subscriptions are cancelled first, so no join can add a task while the existing ones are
		// being cancelled.
		tasks.values().forEach(TaskTicket::cancel);
		tasks.clear();
	}

	private void begin(UUID player) {
		// Each loop has its own counter, so a replaced or restarted loop counts again from one.
		AtomicLong counter = new AtomicLong();
		// The callback given to the lane removes only this player's map entry. It does not cancel
		// the task.
		TaskTicket task = scheduler.submit(TaskLane.following(player, () -> tasks.remove(player)),
				TaskTiming.repeating(1L, 1L),
				() -> bus.publish(new PlayerTick(player, counter.incrementAndGet())));

		TaskTicket previous = tasks.put(player, task);
		if (previous != null) {
			previous.cancel(); // A loop already running for this player is replaced; never leak it.
		}
	}

	private void end(UUID player) {
		// If there is no entry, because the player never began or was already removed, nothing is
		// cancelled.
		TaskTicket task = tasks.remove(player);
		if (task != null) {
			task.cancel();
		}
	}
}

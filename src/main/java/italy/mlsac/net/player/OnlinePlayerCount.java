package italy.mlsac.net.player;

import java.util.Collection;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/** The number of online players, maintained from join and leave; safe to read from any thread. */
public final class OnlinePlayerCount {

	/**
	 * As a set, a repeated join or a seed overlapping a join counts once, and a second leave
	 * changes nothing.
	 */
	private final Set<UUID> online = ConcurrentHashMap.newKeySet();

	/** Seed from the players already online. */
	public void seed(Collection<UUID> players) {
		online.addAll(players);
	}

	public void joined(UUID player) {
		online.add(player);
	}

	public void left(UUID player) {
		online.remove(player);
	}

	public int count() {
		return online.size();
	}
}

package italy.mlsac.net.player;

import java.time.Duration;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Per-player state parked on disconnect and reclaimed on a rejoin within the retention window. An entry
 * is reclaimed at most once.
 *
 * @param <T> the parked state
 */
public final class RejoinVault<T> {

	/** The default retention window. */
	public static final Duration OWNER_RETENTION = Duration.ofMinutes(15);

	private final long retentionMillis;
	private final Map<UUID, Kept<T>> kept = new ConcurrentHashMap<>();

	public RejoinVault(Duration retention) {
		// The window is held in milliseconds; an entry aged exactly the window can still be
		// reclaimed.
		this.retentionMillis = retention.toMillis();
	}

	/** Park the player's state at the moment of disconnect. */
	public void keep(UUID player, T state, long clockMillis) {
		// A second keep for the same player replaces the earlier entry and restarts its clock.
		kept.put(player, new Kept<>(state, clockMillis));
	}

	/** The parked state, if the player returned inside the window — taken out, so it is reclaimed once. */
	public Optional<T> reclaim(UUID player, long clockMillis) {
		// The entry is removed before the age check, so an expired entry is also discarded by this
		// call.
		Kept<T> entry = kept.remove(player);
		if (entry == null || clockMillis - entry.leftAt() > retentionMillis) return Optional.empty();
		return Optional.of(entry.state());
	}

	/** The parked state without taking it, regardless of age. */
	public Optional<T> peek(UUID player) {
		Kept<T> entry = kept.get(player);
		// The window is ignored, so peek can return state that reclaim would refuse.
		return entry == null ? Optional.empty() : Optional.of(entry.state());
	}

	/** Drop every entry older than the window; returns the number dropped. */
	public int purgeExpired(long clockMillis) {
		int before = kept.size();
		// This uses the same strict comparison as reclaim: with 15 minutes, an entry left at 0
		// survives at 900000 and is dropped at 900001.
		kept.values().removeIf(entry -> clockMillis - entry.leftAt() > retentionMillis);
		return before - kept.size();
	}

	public void clear() {
		kept.clear();
	}

	public int size() {
		return kept.size();
	}

	private record Kept<T>(T state, long leftAt) {}
}

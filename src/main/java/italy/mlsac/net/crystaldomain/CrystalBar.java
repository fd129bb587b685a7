/*
 * Builds a player's action-bar line only while that player's latest accepted crystal verdict is
 * fresh on the domain's monotonic clock and the domain has a snapshot for the player; otherwise it
 * returns empty.
 */
package italy.mlsac.net.crystaldomain;

import italy.mlsac.net.scoring.Trend;

import java.util.Optional;
import java.util.UUID;
import java.util.function.Function;

public final class CrystalBar implements Function<UUID, Optional<String>> {

	public static final long FRESH_MILLIS = 10_000L;

	private final CrystalDomain domain;

	public CrystalBar(CrystalDomain domain) {
		this.domain = domain;
	}

	@Override
	public Optional<String> apply(UUID target) {
		Optional<Long> last = domain.lastVerdictMillis(target);
		// The check is strictly greater than, so a verdict exactly 10000 ms old still shows and
		// one 10001 ms old hides the bar.
		if (last.isEmpty() || domain.nowMillis() - last.get() > FRESH_MILLIS) {
			return Optional.empty();
		}
		return domain.snapshot(target)
				.map(s -> domain.texts().actionBar(s.name(), domain.lastKind(target),
						s.latestScore(), s.buffer(), domain.offenceLevel(target),
						s.trend() == Trend.RISING));
	}

}

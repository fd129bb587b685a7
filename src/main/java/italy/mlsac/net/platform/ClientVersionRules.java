package italy.mlsac.net.platform;

import java.util.Optional;

/**
 * Feature switches driven by the player's client version. Each switch keys off the resolved
 * {@link GameVersion}, never raw protocol numbers, and each has its own answer for an unknown version.
 */
public final class ClientVersionRules {

	private static final GameVersion V1_9   = GameVersion.of(1, 9, 0);
	private static final GameVersion V1_14_4 = GameVersion.of(1, 14, 4);
	private static final GameVersion V1_17  = GameVersion.of(1, 17, 0);
	private static final GameVersion V1_19_3 = GameVersion.of(1, 19, 3);
	private static final GameVersion V1_19_4 = GameVersion.of(1, 19, 4);
	private static final GameVersion V1_20_2 = GameVersion.of(1, 20, 2);
	private static final GameVersion V1_21  = GameVersion.of(1, 21, 0);
	private static final GameVersion V1_21_2 = GameVersion.of(1, 21, 2);
	private static final GameVersion V1_21_4 = GameVersion.of(1, 21, 4);
	private static final GameVersion V1_21_9 = GameVersion.of(1, 21, 9);

	/** The player's version, or empty when it is not known. */
	private final Optional<GameVersion> client;

	/**
	 * The Optional is stored as given; a null instead of Optional.empty() fails on the first rule
	 * called.
	 */
	public ClientVersionRules(Optional<GameVersion> client) {
		this.client = client;
	}

	public Optional<GameVersion> client() {
		return client;
	}

	/** Transaction compensation applies from 1.17. An unknown version keeps compensation on. */
	public boolean transactionCompensation() {
		// An empty client skips the map, so orElse alone decides the unknown-version answer.
		return client.map(v -> v.atLeast(V1_17)).orElse(true);
	}

	/**
	 * Drop the duplicate same-tick movement packets of 1.17..1.20 clients; 1.21+ is exempt. An unknown
	 * version does not filter.
	 */
	public boolean duplicateMovementFilter() {
		// The upper bound is exclusive: 1.20.6 filters, 1.21.0 does not.
		return client.map(v -> v.atLeast(V1_17) && v.below(V1_21)).orElse(false);
	}

	/** Whether the client sends the client-tick-end packet (1.21.2+). An unknown version assumes not. */
	public boolean clientTickEnd() {
		return client.map(v -> v.atLeast(V1_21_2)).orElse(false);
	}

	/** Whether the client uses the 1.19.3+ delta encoding. An unknown version assumes the modern encoding. */
	public boolean modernDeltaEncoding() {
		return client.map(v -> v.atLeast(V1_19_3)).orElse(true);
	}

	/** Whether the client may skip idle ticks (1.9+). An unknown version assumes the modern behaviour. */
	public boolean maySkipTicks() {
		return client.map(v -> v.atLeast(V1_9)).orElse(true);
	}

	/**
	 * Clients strictly between 1.14.4 and 1.20.2, or strictly between 1.21.4 and 1.21.9, have stalling
	 * views. An unknown version assumes not.
	 */
	public boolean viewStalls() {
		// All four bounds are excluded: 1.20.1 and 1.21.5 stall, while 1.14.4, 1.20.2, 1.21.4 and
		// 1.21.9 themselves do not.
		return client.map(v -> strictlyBetween(v, V1_14_4, V1_20_2)
				|| strictlyBetween(v, V1_21_4, V1_21_9)).orElse(false);
	}

	/** Text displays exist from 1.19.4. An unknown version assumes they exist. */
	public boolean textDisplays() {
		return client.map(v -> v.atLeast(V1_19_4)).orElse(true);
	}

	/**
	 * Both ends are exclusive; a version equal to either bound answers false.
	 */
	private static boolean strictlyBetween(GameVersion v, GameVersion low, GameVersion high) {
		return v.compareTo(low) > 0 && v.compareTo(high) < 0;
	}
}

package italy.mlsac.net.platform;

import java.util.Objects;

/**
 * Runtime behaviour driven by the running server version, never the player's client.
 * {@link CompatibilityMode} answers the coarse era question; these answer what changed at a given
 * version.
 */
public final class ServerVersionRules {

	private static final GameVersion V1_14 = GameVersion.of(1, 14, 0);
	private static final GameVersion V1_15 = GameVersion.of(1, 15, 0);
	private static final GameVersion V1_17 = GameVersion.of(1, 17, 0);
	private static final GameVersion V1_19 = GameVersion.of(1, 19, 0);
	private static final GameVersion V1_19_4 = GameVersion.of(1, 19, 4);
	private static final GameVersion V1_20_2 = GameVersion.of(1, 20, 2);
	private static final GameVersion V1_20_5 = GameVersion.of(1, 20, 5);
	private static final GameVersion V1_21_2 = GameVersion.of(1, 21, 2);

	private final GameVersion server;

	public ServerVersionRules(GameVersion server) {
		// Null is rejected once here, so no rule below needs its own check.
		this.server = Objects.requireNonNull(server, "server");
	}

	public GameVersion server() {
		return server;
	}

	/** Registry reference names are used from 1.20.5. */
	public boolean modernRegistryNames() {
		return server.atLeast(V1_20_5);
	}

	/** Pre-1.19 servers spawn mobs with the living-entity spawn packet. */
	public boolean spawnLivingEntityPacket() {
		// The bound is exclusive: 1.18.2 uses the living-entity packet, 1.19.0 does not.
		return server.below(V1_19);
	}

	/** Text display entities exist from 1.19.4. */
	public boolean textDisplaysAvailable() {
		return server.atLeast(V1_19_4);
	}

	/** From 1.20.2 the display-entity text metadata index is shifted by one. */
	public int textDisplayIndexShift() {
		// The 1.20.2 threshold is shared with the lift, generic player spawn and configuration
		// phase.
		return server.atLeast(V1_20_2) ? 1 : 0;
	}

	/** How far a text marker is lifted above its anchor: 0.72 from 1.20.2, 1.15 before. */
	public double textDisplayLift() {
		return server.atLeast(V1_20_2) ? 0.72 : 1.15;
	}

	/**
	 * The armor-stand status-byte metadata index: 15 on 1.17+, 14 on 1.15..1.16, 13 on 1.14, 11 on
	 * pre-1.14.
	 */
	public int armorStandFlagsIndex() {
		// Tested highest first: 1.16.5 gives 14, 1.14.4 gives 13, 1.13.2 gives 11.
		if (server.atLeast(V1_17)) return 15;
		if (server.atLeast(V1_15)) return 14;
		return server.atLeast(V1_14) ? 13 : 11;
	}

	/** Only a 1.17.0 server's destroy packet carries a single entity id. */
	public boolean destroyCarriesSingleId() {
		// An exact match only, so 1.17.1 and every earlier version answer false.
		return server.equals(V1_17);
	}

	/** From 1.20.2 players are spawned with the generic entity spawn packet. */
	public boolean playersUseGenericSpawn() {
		return server.atLeast(V1_20_2);
	}

	/** 1.20.2 added the configuration phase between login and play. */
	public boolean configurationPhase() {
		return server.atLeast(V1_20_2);
	}

	/** 1.21.2 introduced the position-sync packet. */
	public boolean positionSyncPacket() {
		return server.atLeast(V1_21_2);
	}
}

package italy.mlsac.net.crystal.events;

import italy.mlsac.net.libs.packetevents.api.manager.server.ServerVersion;
import italy.mlsac.net.libs.packetevents.api.protocol.player.ClientVersion;

/**
 * The server and client versions in play. A capability is allowed when both sides are at least the
 * given version; a side that is {@code null}, {@link ClientVersion#UNKNOWN} or not a release does not
 * restrict anything.
 */
public record Gate(ClientVersion server, ClientVersion client) {
	/** No versions known: every capability is allowed. */
	public static final Gate MODERN = new Gate(null, null);

	/**
	 * Builds a gate from the server version mapped to a client version; a server version that cannot be
	 * mapped leaves that side unknown.
	 */
	public static Gate of(ServerVersion server, ClientVersion client) {
		ClientVersion s = null;
		// An ERROR server version, or one whose mapping throws, leaves the server side null. A
		// null side allows every capability.
		if (server != null && server != ServerVersion.ERROR) {
			try {
				s = server.toClientVersion();
			} catch (RuntimeException ignored) {
				s = null;
			}
		}
		return new Gate(s, client);
	}

	/** Whether BOTH sides speak {@code version} or newer; unknown or non-release sides allow it. */
	public boolean has(ClientVersion version) {
		// One known side older than the version is enough to refuse it. For example, a null server
		// with a 1.20 client fails has(V_1_21_2).
		return known(server, version) && known(client, version);
	}

	/** Whether the server side speaks {@code version} or newer. */
	public boolean serverHas(ClientVersion version) {
		return known(server, version);
	}

	/** The server version, or the latest one when unknown. */
	public ClientVersion serverOrLatest() {
		// Only null or UNKNOWN fall back to latest; a non-release server version is returned as
		// is.
		return server == null || server == ClientVersion.UNKNOWN ? ClientVersion.getLatest() : server;
	}

	/** Whether the client is known and both sides are at 1.21.2 or newer. */
	public boolean clientTickEnd() {
		// Unlike has(), an unknown client refuses this capability, while an unknown server still
		// allows it.
		return client != null && client != ClientVersion.UNKNOWN && has(ClientVersion.V_1_21_2);
	}

	private static boolean known(ClientVersion side, ClientVersion version) {
		// Unknown or non-release versions do not restrict anything.
		if (side == null || side == ClientVersion.UNKNOWN || !side.isRelease()) {
			return true;
		}
		return side.isNewerThanOrEquals(version);
	}
}

package italy.mlsac.net.pipeline.environment;

import java.util.UUID;

public interface TransactionPings {
	void send(UUID playerId, int transactionId);

	/**
	 * The route is null by default, and the route form then falls back to the plain send.
	 */
	default Object route(UUID playerId) { return null; }

	default void send(Object route, UUID playerId, int transactionId) {
		this.send(playerId, transactionId);
	}

	/** Batch boundary signals around a burst of sends; no-ops by default. */
	default void openBurst() {}

	default void closeBurst() {}
}

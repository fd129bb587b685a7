package italy.mlsac.net.pipeline.environment;

import java.util.UUID;

public interface DetectionSwitches {
	boolean detectionEnabled();
	/** Server-wide ultra switch. */
	boolean ultraEnabled();
	/**
	 * By default the player id is ignored and the server-wide switch decides.
	 */
	default boolean ultraEnabledFor(UUID playerId) { return this.ultraEnabled(); }
	/** By default the legacy path runs only when ultra is off. */
	default boolean legacyEnabledFor(UUID playerId) { return !this.ultraEnabled(); }
	/** Wall checks per second; 20 by default. */
	default int wallChecksPerSecond() { return 20; }
}

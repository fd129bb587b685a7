/*
 * Immutable command-guard settings. pluginDefaults supplies enabled, BLOCK mode, no extra roots
 * and the DEFAULT_ limits below.
 */
package italy.mlsac.net.config.guard;

import java.util.Objects;
import java.util.Set;

public record CommandGuardSettings(
		boolean enabled,
		GuardMode mode,
		Set<String> extraAllowedRoots,
		int maxCommandsPerMinute,
		int maxCommandsPerPlayerPerMinute,
		int maxSameCommandBurst,
		int burstPauseMinutes
) {

	public static final int DEFAULT_MAX_PER_MINUTE = 120;
	public static final int DEFAULT_MAX_PER_PLAYER_PER_MINUTE = 30;
	public static final int DEFAULT_MAX_SAME_COMMAND_BURST = 15;
	public static final int DEFAULT_BURST_PAUSE_MINUTES = 10;

	public CommandGuardSettings {
		Objects.requireNonNull(mode, "mode");
		// Set.copyOf makes the roots immutable and rejects a null set or null roots, and mode must
		// be non-null as well.
		extraAllowedRoots = Set.copyOf(extraAllowedRoots);
	}

	public static CommandGuardSettings pluginDefaults() {
		return new CommandGuardSettings(
				true,
				GuardMode.BLOCK,
				Set.of(),
				DEFAULT_MAX_PER_MINUTE,
				DEFAULT_MAX_PER_PLAYER_PER_MINUTE,
				DEFAULT_MAX_SAME_COMMAND_BURST,
				DEFAULT_BURST_PAUSE_MINUTES);
	}
}

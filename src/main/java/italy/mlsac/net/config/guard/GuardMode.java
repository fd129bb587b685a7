package italy.mlsac.net.config.guard;

import java.util.Locale;
import java.util.Optional;

/** What the command guard does with a command it refuses. */
public enum GuardMode {
	/** The refused command is dropped. */
	BLOCK,
	/** The refused command runs anyway; staff are told. */
	WARN;

	/** Reads "block" or "warn" in any case; empty for anything else. */
	public static Optional<GuardMode> parse(String raw) {
		String wanted = raw == null ? "" : raw.trim().toUpperCase(Locale.ROOT);
		for (GuardMode mode : values()) {
			if (mode.name().equals(wanted)) {
				return Optional.of(mode);
			}
		}
		return Optional.empty();
	}

	public boolean dispatchesRefused() {
		return this == WARN;
	}
}

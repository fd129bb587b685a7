package italy.mlsac.net.platform;

/** The compatibility era of the running server, by server version. */
public enum CompatibilityMode {

	/** 1.20.5 and later. */
	MODERN("Modern (1.20.5+)"),
	/** 1.17..1.20.4. */
	LEGACY_MODERN("Legacy-Modern (1.17-1.20.4)"),
	/** Anything older than 1.17. */
	LEGACY("Legacy (1.16.x)");

	private static final GameVersion MODERN_FROM = GameVersion.of(1, 20, 5);
	private static final GameVersion LEGACY_MODERN_FROM = GameVersion.of(1, 17, 0);

	private final String label;

	CompatibilityMode(String label) {
		this.label = label;
	}

	/**
	 * Tested newest first, so 1.21.0 is MODERN, 1.20.4 LEGACY_MODERN, and anything below 1.17 is
	 * LEGACY, whatever its line.
	 */
	public static CompatibilityMode of(GameVersion version) {
		if (version.atLeast(MODERN_FROM)) return MODERN;
		return version.atLeast(LEGACY_MODERN_FROM) ? LEGACY_MODERN : LEGACY;
	}

	public String label() {
		return label;
	}
}

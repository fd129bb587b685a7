package italy.mlsac.net.platform;

/** Which server implementation is running. Folia is checked first, then Paper. */
public enum ServerSoftware {

	FOLIA("Folia"),
	PAPER("Paper"),
	SPIGOT("Spigot/Bukkit");

	/** Folia's region-ticking server class. */
	static final String FOLIA_MARKER = "io.papermc.paper.threadedregions.RegionizedServer";
	/** Paper's legacy configuration class. */
	static final String PAPER_LEGACY_MARKER = "com.destroystokyo.paper.PaperConfig";
	/** Paper's modern configuration class. */
	static final String PAPER_MODERN_MARKER = "io.papermc.paper.configuration.Configuration";

	private final String displayName;

	ServerSoftware(String displayName) {
		this.displayName = displayName;
	}

	public static ServerSoftware detect(ClassProbe probe) {
		// Folia is tested before the Paper markers, so a server carrying both kinds of marker
		// reports FOLIA.
		if (probe.isPresent(FOLIA_MARKER)) return FOLIA;
		// Either marker is enough, which covers both configuration layouts; with neither, the
		// result is SPIGOT.
		if (probe.isPresent(PAPER_LEGACY_MARKER) || probe.isPresent(PAPER_MODERN_MARKER)) return PAPER;
		return SPIGOT;
	}

	public String displayName() {
		return displayName;
	}
}

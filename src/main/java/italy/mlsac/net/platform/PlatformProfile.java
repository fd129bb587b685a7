package italy.mlsac.net.platform;

import java.util.Objects;

/**
 * The detected platform: server software flavour and version, plus which optional capabilities the
 * running server provides.
 */
public record PlatformProfile(
		ServerSoftware software,
		VersionResolution serverVersion,
		boolean tickEndEventAvailable,
		int javaFeatureVersion
) {

	/** Paper's tick-end event class. */
	static final String TICK_END_EVENT = "com.destroystokyo.paper.event.server.ServerTickEndEvent";

	/**
	 * Only the two references are checked; javaFeatureVersion is not range-checked.
	 */
	public PlatformProfile {
		Objects.requireNonNull(software, "software");
		Objects.requireNonNull(serverVersion, "serverVersion");
	}

	public static PlatformProfile detect(ClassProbe probe, String bukkitVersion, int javaFeatureVersion) {
		ServerSoftware software = ServerSoftware.detect(probe);
		VersionResolution version = new ServerVersionTable().resolve(bukkitVersion);
		// The tick-end probe does not depend on the detected software, so it can be true for any
		// flavour.
		return new PlatformProfile(software, version, probe.isPresent(TICK_END_EVENT), javaFeatureVersion);
	}

	public boolean folia() {
		return software == ServerSoftware.FOLIA;
	}

	/** The update channel matching the running JVM: 21 from Java 21, otherwise 17. */
	public int updateChannel() {
		// Anything below 21, such as 18 or 20, maps to 17; 25 maps to 21.
		return javaFeatureVersion >= 21 ? 21 : 17;
	}
}

package italy.mlsac.net.platform;

import java.util.List;
import java.util.Map;

/** The names a registry entry may carry on this server: the 1.20.5 name and the older one. */
public final class RegistryNameAliases {

	/** Modern name to the name used before 1.20.5, for the entries the plug-in looks up. */
	private static final Map<String, String> LEGACY = Map.of(
			"SLOWNESS", "SLOW",
			"JUMP_BOOST", "JUMP");

	private final ServerVersionRules rules;

	public RegistryNameAliases(ServerVersionRules rules) {
		this.rules = rules;
	}

	/** The names to try in order, the one this server uses first. */
	public Iterable<String> candidates(String modernName) {
		String legacy = LEGACY.get(modernName);
		if (legacy == null) return List.of(modernName);
		return rules.modernRegistryNames() ? List.of(modernName, legacy) : List.of(legacy, modernName);
	}
}

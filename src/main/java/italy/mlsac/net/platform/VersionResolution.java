package italy.mlsac.net.platform;

import java.util.List;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A resolved server version: the raw Bukkit string, the matching table entry, and whether the table
 * actually recognised it. Consumers key off {@link #version()}, never the raw string.
 */
public record VersionResolution(String raw, GameVersion version, boolean recognised) {

	/** Captures a leading dotted numeric version. */
	private static final Pattern NUMERIC_PREFIX = Pattern.compile("^\\s*(\\d+(?:\\.\\d+)*)(?!\\d|\\.\\d)");

	public static VersionResolution recognised(String raw, GameVersion version) {
		return new VersionResolution(raw, version, true);
	}

	public static VersionResolution unrecognised(String raw, GameVersion fallback) {
		return new VersionResolution(raw, fallback, false);
	}

	/**
	 * The leading numeric version a Bukkit string carries ("1.20.5-R0.1-SNAPSHOT" becomes "1.20.5"), or
	 * empty when it has none.
	 */
	static Optional<String> numericPrefix(String raw) {
		Matcher prefix = NUMERIC_PREFIX.matcher(raw == null ? "" : raw);
		// The lookahead forbids ending before a digit or ".digit", so the whole leading dotted
		// number is captured; text not starting with a digit after spaces gives empty.
		return prefix.find() ? Optional.of(prefix.group(1)) : Optional.empty();
	}

	/**
	 * What to show the operator as the detected version: the numeric prefix of the server string when
	 * present, otherwise the trimmed raw value (or the resolved value when raw is blank).
	 */
	public String detected() {
		// "git-Paper " shows "git-Paper"; a blank raw shows the resolved version's string form.
		return numericPrefix(raw).orElseGet(() -> raw == null || raw.isBlank() ? version.toString() : raw.trim());
	}

	public CompatibilityMode mode() {
		return CompatibilityMode.of(version);
	}

	/** Operator-facing notices: one only when the version was unrecognised. */
	public List<String> warnings() {
		if (recognised) return List.of();
		// The fixed "1.16.5" in the text holds only while resolve falls back to that version.
		return List.of("Unrecognised server version '" + raw + "', using the 1.16.5 rules");
	}
}

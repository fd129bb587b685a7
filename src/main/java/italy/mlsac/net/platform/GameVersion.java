package italy.mlsac.net.platform;

import java.util.Comparator;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** A Minecraft release number such as 1.21.4; ordered by major, minor, then patch. */
public record GameVersion(int major, int minor, int patch) implements Comparable<GameVersion> {

	/** The rules used when a server version is not recognised. */
	public static final GameVersion V1_16_5 = of(1, 16, 5);

	private static final Pattern DOTTED = Pattern.compile("(\\d{1,4})\\.(\\d{1,4})(?:\\.(\\d{1,4}))?");
	private static final Comparator<GameVersion> ORDER = Comparator.comparingInt(GameVersion::major)
			.thenComparingInt(GameVersion::minor).thenComparingInt(GameVersion::patch);

	public static GameVersion of(int major, int minor, int patch) {
		return new GameVersion(major, minor, patch);
	}

	/** Reads "1.21" or "1.21.4" (surrounding spaces allowed); empty for anything else. */
	public static Optional<GameVersion> parse(String text) {
		Matcher m = DOTTED.matcher(text == null ? "" : text.trim());
		if (!m.matches()) return Optional.empty();
		int patch = m.group(3) == null ? 0 : Integer.parseInt(m.group(3));
		return Optional.of(of(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)), patch));
	}

	public boolean atLeast(GameVersion other) {
		return compareTo(other) >= 0;
	}

	public boolean below(GameVersion other) {
		return compareTo(other) < 0;
	}

	@Override
	public int compareTo(GameVersion other) {
		return ORDER.compare(this, other);
	}

	@Override
	public String toString() {
		return major + "." + minor + "." + patch;
	}
}

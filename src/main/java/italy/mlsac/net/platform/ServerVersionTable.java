package italy.mlsac.net.platform;

import java.util.List;
import java.util.Optional;

/**
 * The known server versions, oldest to newest, matched to a running Bukkit version by exact minor line
 * and confined patch comparison. Consumers key off the resolved {@link GameVersion} rather than a raw
 * version string.
 */
public final class ServerVersionTable {

	/** Oldest to newest. */
	private static final List<GameVersion> ENTRIES = List.of(
			GameVersion.of(1, 16, 0),
			GameVersion.of(1, 16, 5),
			GameVersion.of(1, 17, 0),
			GameVersion.of(1, 18, 0),
			GameVersion.of(1, 19, 0),
			GameVersion.of(1, 20, 0),
			GameVersion.of(1, 20, 5),
			GameVersion.of(1, 21, 0),
			GameVersion.of(1, 21, 1),
			GameVersion.of(1, 21, 4),
			GameVersion.of(1, 21, 5),
			GameVersion.of(1, 21, 6),
			GameVersion.of(1, 21, 7),
			GameVersion.of(1, 21, 8),
			GameVersion.of(1, 21, 9),
			GameVersion.of(1, 21, 10),
			GameVersion.of(1, 21, 11));

	private final List<GameVersion> entries;

	public ServerVersionTable() {
		this(ENTRIES);
	}

	/** Builds a table over a custom version list. */
	ServerVersionTable(List<GameVersion> entries) {
		// List.copyOf rejects null elements and detaches the table from later changes to the
		// caller's list; the order is kept, not sorted.
		this.entries = List.copyOf(entries);
	}

	/** Every version the table knows, oldest first, as an immutable view. */
	public List<GameVersion> entries() {
		return entries;
	}

	public GameVersion newest() {
		// The last entry is the newest only while the list is ascending; an empty table throws
		// here.
		return entries.get(entries.size() - 1);
	}

	/**
	 * Resolve a (possibly decorated) Bukkit version string, matching by major, minor, and a confined
	 * patch comparison; anything unmatched falls back to the 1.16.5 rules.
	 */
	public VersionResolution resolve(String bukkitVersion) {
		// Null is read as empty, so the stored raw value is never null.
		String raw = bukkitVersion == null ? "" : bukkitVersion;
		// Without a numeric prefix, the whole raw string goes to the parser.
		String numeric = VersionResolution.numericPrefix(raw).orElse(raw);
		Optional<GameVersion> parsed = GameVersion.parse(numeric);
		Optional<GameVersion> entry = parsed.flatMap(this::entryFor);
		// The fallback is always V1_16_5, regardless of the entries this table holds.
		return entry.map(version -> VersionResolution.recognised(raw, version))
				.orElseGet(() -> VersionResolution.unrecognised(raw, GameVersion.V1_16_5));
	}

	private Optional<GameVersion> entryFor(GameVersion running) {
		// A major above 1 takes the newest entry: 2.0.0 resolves to 1.21.11.
		if (running.major() > 1) return Optional.of(newest());
		if (running.major() < 1) return Optional.empty();
		// For example, 1.21.3 picks 1.21.1, the highest 1.21 entry at or below patch 3.
		Optional<GameVersion> sameMinor = entries.stream()
				.filter(e -> e.major() == 1 && e.minor() == running.minor()
						&& e.patch() <= running.patch())
				.max(GameVersion::compareTo);
		if (sameMinor.isPresent()) return sameMinor;
		// The line is known but every entry of it is above the running patch: unrecognised, rather than
		// borrowing an older line.
		boolean minorKnown = entries.stream().anyMatch(e -> e.major() == 1 && e.minor() == running.minor());
		// Empty here leads resolve to the 1.16.5 fallback marked unrecognised.
		if (minorKnown) return Optional.empty();
		// An unknown line: use the newest entry of a preceding line, never a later one.
		return entries.stream()
				.filter(e -> e.major() == 1 && e.minor() < running.minor())
				.max(GameVersion::compareTo);
	}
}

package italy.mlsac.net.telemetry;

import italy.mlsac.net.platform.PlatformProfile;

import java.util.Objects;
import java.util.Optional;
import java.util.stream.Stream;

/**
 * The server stack a telemetry sample is collected on: the server name and
 * version, the API version, and the platform's software, game version,
 * compatibility mode and Folia flag.
 *
 * <p>Every field is independently best-effort — an unresolved reader leaves
 * that field absent rather than hiding the rest. Text fields are capped to a
 * bounded length and trimmed.
 */
public record ServerStack(
        Optional<String> name,
        Optional<String> version,
        Optional<String> apiVersion,
        Optional<String> software,
        Optional<String> gameVersion,
        Optional<String> compatibility,
        Optional<Boolean> folia) {

    /** The absent stack reading. */
    public static final ServerStack UNKNOWN = new ServerStack(
            Optional.empty(), Optional.empty(), Optional.empty(),
            Optional.empty(), Optional.empty(), Optional.empty(),
            Optional.empty());

    /** Longest server text kept; longer values are truncated, never dropped. */
    private static final int TEXT_LIMIT = 128;

    public ServerStack {
        // Every Optional must be non-null; folia is checked here but is not trimmed, since it
        // holds no text.
        Stream.of(name, version, apiVersion, software, gameVersion, compatibility, folia)
                .forEach(Objects::requireNonNull);
        name = trimmed(name);
        version = trimmed(version);
        apiVersion = trimmed(apiVersion);
        software = trimmed(software);
        gameVersion = trimmed(gameVersion);
        // Platform-derived text goes through the same trimming and 128-character cap as the raw
        // descriptors.
        compatibility = trimmed(compatibility);
    }

    /**
     * Derive the stack from a resolved {@link PlatformProfile} plus the raw
     * descriptors. A null profile leaves only the raw descriptors.
     */
    public static ServerStack of(
            final PlatformProfile platform,
            final Optional<String> name,
            final Optional<String> version,
            final Optional<String> apiVersion) {
        if (platform == null) {
            // Nothing resolved: pass through whatever the raw reader produced.
            return new ServerStack(name, version, apiVersion,
                    Optional.empty(), Optional.empty(), Optional.empty(),
                    Optional.empty());
        }
        // Optional.of throws on null, so the profile must supply every platform value; the raw
        // descriptors are passed through as given.
        return new ServerStack(name, version, apiVersion,
                Optional.of(platform.software().displayName()),
                Optional.of(platform.serverVersion().version().toString()),
                Optional.of(platform.serverVersion().mode().name()),
                Optional.of(platform.folia()));
    }

    /** Whether this stack carries any usable observation. */
    public boolean known() {
        // Whitespace-only text was emptied in the constructor, so it never makes a stack known.
        return name.isPresent() || version.isPresent() || apiVersion.isPresent()
                || software.isPresent() || gameVersion.isPresent()
                || compatibility.isPresent() || folia.isPresent();
    }

    /**
     * Example: a 200-character server name keeps its first 128 characters.
     */
    private static Optional<String> trimmed(final Optional<String> raw) {
        return raw.map(String::trim)
                .filter(value -> !value.isEmpty())
                .map(value -> value.length() <= TEXT_LIMIT ? value : value.substring(0, TEXT_LIMIT));
    }
}

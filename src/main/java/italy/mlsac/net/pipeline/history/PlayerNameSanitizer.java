package italy.mlsac.net.pipeline.history;

/**
 * Turns a player name into a safe file-name part: anything but letters, digits, {@code _} and
 * {@code -} becomes {@code _}, so no separator or dot sequence can leave the data folder.
 */
public final class PlayerNameSanitizer {

    private PlayerNameSanitizer() {
    }

    public static String sanitise(final String name) {
        final String safe = name == null ? "" : name.replaceAll("[^A-Za-z0-9_-]", "_");
        return safe.isEmpty() ? "unknown" : safe;
    }
}

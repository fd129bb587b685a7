package italy.mlsac.net.nametag;

import java.util.Locale;
import java.util.Optional;

/**
 * The drawing the configuration asks for, before the hosting version is taken
 * into account.
 *
 * @see RendererChoice#resolve
 */
public enum TagDrawing {

    /** Chosen by the server's and the viewer's support. */
    AUTO("auto"),

    /** A text display. */
    DISPLAY("text display"),

    /** An armor stand. */
    STAND("armor stand");

    /** The human-readable name. */
    private final String label;

    TagDrawing(final String label) {
        this.label = label;
    }

    /**
     * Parse a typed word.
     *
     * @param raw the typed word
     * @return the drawing, or empty when it names no drawing
     */
    public static Optional<TagDrawing> parse(final String raw) {
        // Only "auto", "display" and "stand" parse, with case and surrounding spaces ignored.
        // Labels such as "text display" do not parse, and null gives empty.
        return switch (raw == null ? "" : raw.trim().toLowerCase(Locale.ROOT)) {
            case "auto" -> Optional.of(AUTO);
            case "display" -> Optional.of(DISPLAY);
            case "stand" -> Optional.of(STAND);
            default -> Optional.empty();
        };
    }

    /**
     * The human-readable name.
     *
     * @return the name
     */
    public String label() {
        return label;
    }
}

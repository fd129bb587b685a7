package italy.mlsac.net.nametag;

import java.util.List;

/**
 * What a tag prints: the line templates and the per-model item templates.
 *
 * @param lines       the line templates, top line first
 * @param fastItem    the item template for {@code fast} and {@code mini} models
 * @param proItem     the item template for {@code pro} models
 * @param ultraItem   the item template for {@code ultra} models
 * @param pulseItem   the item template for {@code pulse} models
 * @see NametagText
 */
public record TagTemplates(
        List<String> lines,
        String fastItem,
        String proItem,
        String ultraItem,
        String pulseItem
) {
    /** Defensive copy; empty lines fall back to the default lines. */
    public TagTemplates {
        // An empty list falls back to the defaults, and a null list throws. stock() passes a
        // non-empty list, so it does not recurse.
        lines = lines.isEmpty() ? stock().lines() : List.copyOf(lines);
    }

    /**
     * The default templates.
     *
     * @return those defaults
     */
    static TagTemplates stock() {
        return new TagTemplates(
                List.of("&f&lAVG: {AVG}% &7| {HIST}"),
                "&2F&f{RESULT}%",
                "&6P&f{RESULT}%",
                "&cU&f{RESULT}%",
                "&bPu&f{RESULT}%"
        );
    }
}

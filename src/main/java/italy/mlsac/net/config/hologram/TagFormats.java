package italy.mlsac.net.config.hologram;

import java.util.List;

/**
 * The hologram stack and its per-surface item formats. Each surface formats its
 * own {@code {RESULT}} outcome; the whole stack is the one tag floating over the
 * player.
 *
 * @param lines     the stacked formats, top to bottom
 * @param fastItem  outcome format of the fast surface
 * @param proItem   outcome format of the pro surface
 * @param ultraItem outcome format of the ultra surface
 * @param pulseItem outcome format of the pulse surface
 */
public record TagFormats(List<String> lines,
                         String fastItem,
                         String proItem,
                         String ultraItem,
                         String pulseItem) {

    public TagFormats {
        // An unmodifiable copy; a null list or a null line throws here.
        lines = List.copyOf(lines);
    }

    /** The stock single-line tag. */
    static TagFormats stock() {
        // One line only; each outcome format tags its surface with its own colour and letter, then
        // shows {RESULT} in white.
        return new TagFormats(
                List.of("&f&lAVG: {AVG}% &7| {HIST}"),
                "&2F&f{RESULT}%",
                "&6P&f{RESULT}%",
                "&cU&f{RESULT}%",
                "&bPu&f{RESULT}%");
    }
}

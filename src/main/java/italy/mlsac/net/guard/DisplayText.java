package italy.mlsac.net.guard;

/**
 * Makes text that came from a website safe to put on a scoreboard or in a chat line: short, and with
 * nothing that turns part of it into colour or into the start of a second line.
 */
public final class DisplayText {

    /** What a short column can take. */
    static final int SHORT = 32;

    /** What a command or refusal reason can take before the end is cut off. */
    static final int COMMAND = 96;

    private static final String CUT = "...";

    private DisplayText() {}

    /** For short columns. */
    public static String shortened(String text) {
        return cleaned(text, SHORT);
    }

    /** For commands and refusal reasons. */
    public static String command(String text) {
        return cleaned(text, COMMAND);
    }

    private static String cleaned(String text, int limit) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // Both colour marks are dropped outright, so "&cRed" shows as "cRed".
            if (c == '&' || c == '\u00a7') {
                continue;
            }
            // A control character becomes '?', so a line break cannot start a second line.
            out.append(CommandShape.controlCharacter(c) ? '?' : c);
        }
        // The limit counts the cleaned text and the cut adds three more, so a cut short column is
        // 35 characters.
        return out.length() > limit ? out.substring(0, limit) + CUT : out.toString();
    }
}

package italy.mlsac.net.guard;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Scrubs a free-text string a website supplied down to a short, flat value that is safe to splice
 * into a known-safe command no matter what the string is doing there.
 */
public final class FreeText {

    /** The longest scrubbed value returned. */
    public static final int MAX_LENGTH = 100;

    /** {@code &} or the section sign, followed by a colour or format character or a hex colour. */
    private static final Pattern COLOUR_CODE = Pattern.compile("[&\u00a7](#[0-9A-Fa-f]{6}|[0-9A-Fa-fK-Ok-oRrXx])");

    /**
     * A colour mark still left here once the codes above are gone, an operator that chains or
     * redirects a command, and the braces templates use — the site should be writing plain words.
     */
    private static final Pattern FORBIDDEN = Pattern.compile("[\u00a7&;|@\\\\{}]");

    private static final Pattern BLANKS = Pattern.compile("\\s+");

    private FreeText() {}

    /**
     * Null becomes empty; the result is at most 100 characters of words joined by single spaces.
     */
    public static String argumentTail(String text) {
        if (text == null) {
            return "";
        }
        StringBuilder printable = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // A control character becomes a space rather than a join, so "fast\nfly" does not turn
            // into one word; it is blanked before the colour codes are looked at, so that
            // "&\nbseed" cannot glue itself back into one when the line break goes.
            printable.append(CommandShape.controlCharacter(c) ? ' ' : c);
        }
        // Colour codes go before the forbidden marks, so "&cRed" becomes "Red" instead of leaving
        // "cRed".
        String plain =
                FORBIDDEN.matcher(COLOUR_CODE.matcher(printable).replaceAll("")).replaceAll("");
        List<String> words = new ArrayList<>();
        for (String word : BLANKS.split(plain.trim())) {
            // Leading dashes and slashes are stripped so a word cannot read as a flag or a command.
            String unflagged = word.replaceFirst("^-+", "").replaceFirst("^/+", "");
            // A word made only of dashes or slashes vanishes rather than leaving a double space.
            if (!unflagged.isEmpty()) {
                words.add(unflagged);
            }
        }
        String joined = String.join(" ", words);
        // The cut may land mid-word; trim drops a space the cut leaves at the end.
        return joined.length() > MAX_LENGTH ? joined.substring(0, MAX_LENGTH).trim() : joined;
    }
}

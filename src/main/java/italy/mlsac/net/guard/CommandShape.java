package italy.mlsac.net.guard;

import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Everything about a command string that does not depend on which plugin owns its root. These
 * checks refuse a command for its shape alone, so they run first and on every root.
 */
public final class CommandShape {

    /** The longest command, after trimming, that is accepted. */
    public static final int MAX_LENGTH = 256;

    /**
     * Target selectors {@code @a}, {@code @e}, {@code @p}, {@code @r}, {@code @s} and {@code @n}, in
     * any case, as a whole token; a longer word such as {@code @me} keeps passing.
     */
    private static final Pattern SELECTOR =
            Pattern.compile("@[aeprsn](?![A-Za-z0-9_])", Pattern.CASE_INSENSITIVE);

    private CommandShape() {}

    /** The refusal, when the command's own shape is enough to refuse it. */
    public static Optional<GuardRefusal> refusal(String command) {
        // Checked before trimming, so a trailing line break is refused rather than trimmed away.
        if (command.chars().anyMatch(c -> controlCharacter((char) c))) {
            return Optional.of(GuardRefusal.of(GuardReason.CONTROL_CHARACTER));
        }
        String text = command.trim();
        // Counts UTF-16 chars after trimming: 256 passes, 257 is refused.
        if (text.length() > MAX_LENGTH) {
            return Optional.of(GuardRefusal.of(GuardReason.TOO_LONG));
        }
        // A semicolon, a pipe or a double ampersand can chain a second command onto the first.
        if (text.indexOf(';') >= 0 || text.indexOf('|') >= 0 || text.contains("&&")) {
            return Optional.of(GuardRefusal.of(GuardReason.CHAINING));
        }
        // The first matching check decides the reason; the detail is the selector as typed, such
        // as "@A".
        Matcher selector = SELECTOR.matcher(text);
        if (selector.find()) {
            return Optional.of(new GuardRefusal(GuardReason.SELECTOR, selector.group()));
        }
        // A leading double slash marks a WorldEdit command.
        String withoutSlash = text.startsWith("/") ? text.substring(1) : text;
        // One slash is the ordinary prefix; only a second one marks WorldEdit, so "//set" is
        // refused and "/set" is not.
        if (withoutSlash.startsWith("/")) {
            return Optional.of(GuardRefusal.of(GuardReason.WORLDEDIT));
        }
        return Optional.empty();
    }

    /** A line separator, paragraph separator or control character. */
    static boolean controlCharacter(char c) {
        // Tab, carriage return and line feed are all of type CONTROL; U+2028 and U+2029 are the
        // separators.
        int type = Character.getType(c);
        return type == Character.LINE_SEPARATOR
                || type == Character.PARAGRAPH_SEPARATOR
                || type == Character.CONTROL;
    }
}

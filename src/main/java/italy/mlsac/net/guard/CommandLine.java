package italy.mlsac.net.guard;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

/**
 * The named parts of one command, taken apart by splitting on spaces.
 *
 * <p>A leading slash and repeated spaces are dropped, arguments are separated by single spaces,
 * quotes are not grouping characters, and the root is the first word lower-cased.
 *
 * @param text the command to dispatch: leading slash and doubled spaces gone, arguments
 *     untouched otherwise
 * @param label the first word, lower-cased, namespace and all
 * @param namespace the part before the colon, when there is one
 * @param bare the root without any namespace
 * @param args what follows the root
 */
public record CommandLine(
        String text, String label, Optional<String> namespace, String bare, List<String> args) {

    /**
     * Copied into an unmodifiable list, detached from the split array.
     */
    public CommandLine {
        args = List.copyOf(args);
    }

    /** Parses a command as the site submitted it. */
    public static CommandLine parse(String command) {
        // Only spaces are collapsed, and tabs stay inside words: "/ban  Bob" becomes "/ban Bob".
        String text = command.trim().replaceAll(" {2,}", " ");
        // Only one slash is stripped; "//set" keeps one.
        if (text.startsWith("/")) {
            text = text.substring(1);
        }
        // A blank command splits into one empty word, so words[0] always exists.
        String[] words = text.split(" ");
        // Lower-cased so that the root matches the same command regardless of how it was typed.
        String label = words[0].toLowerCase(Locale.ROOT);
        int colon = label.indexOf(':');
        // "minecraft:ban" gives namespace "minecraft" and bare "ban"; ":ban" gives no namespace
        // but bare is still "ban".
        Optional<String> namespace = colon > 0 ? Optional.of(label.substring(0, colon)) : Optional.empty();
        String bare = colon >= 0 ? label.substring(colon + 1) : label;
        return new CommandLine(text, label, namespace, bare, Arrays.asList(words).subList(1, words.length));
    }

    /** The argument at {@code index}, counted from zero after the root. */
    public Optional<String> argument(int index) {
        // A negative or past-the-end index gives empty rather than throwing.
        return index >= 0 && index < args.size() ? Optional.of(args.get(index)) : Optional.empty();
    }

    /** The first argument, lower-cased. */
    public Optional<String> firstArgumentLowered() {
        return argument(0).map(arg -> arg.toLowerCase(Locale.ROOT));
    }
}

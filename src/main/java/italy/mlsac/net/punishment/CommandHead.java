package italy.mlsac.net.punishment;

import java.util.Locale;
import java.util.Set;

/**
 * The command word of one ladder-command body. The word is the text before the first space,
 * lowercased, with a leading slash shed, then shed of any plugin {@code namespace:} prefix, so
 * {@code essentials:ban} reads as {@code ban}.
 */
public record CommandHead(String word) {

    private static final Set<String> DESTRUCTIVE = Set.of(
            "kick", "ban", "tempban", "banip", "ban-ip", "ipban", "mute", "tempmute", "jail",
            "punish");
    private static final Set<String> BAN_FAMILY = Set.of("ban", "tempban", "banip", "ban-ip", "ipban");
    private static final Set<String> MUTE_FAMILY = Set.of("mute", "tempmute");

    public static CommandHead of(final String body) {
        // The body is trimmed and lowercased before splitting. For example, "  /Essentials:Ban
        // Steve 1d" becomes "ban".
        final String text = body.trim().toLowerCase(Locale.ROOT);
        final int space = text.indexOf(' ');
        String first = space >= 0 ? text.substring(0, space) : text;
        if (first.startsWith("/")) { first = first.substring(1); }
        // Only the first colon splits, so "a:b:ban" reads as "b:ban".
        final int colon = first.indexOf(':');
        return new CommandHead(colon >= 0 ? first.substring(colon + 1) : first);
    }

    /** Whether the head is a punishing command. */
    public boolean destructive() {
        return DESTRUCTIVE.contains(word);
    }

    /** The audit name for the punishment report, derived from the real head. */
    public String reportedAction(final String fallbackType) {
        // Ban variants collapse to "ban", and mute variants to "mute". Any other head returns the
        // caller's fallback, e.g. "broadcast" on a Console arm gives "raw".
        if (BAN_FAMILY.contains(word)) { return "ban"; }
        if (word.equals("kick")) { return "kick"; }
        if (MUTE_FAMILY.contains(word)) { return "mute"; }
        if (word.equals("jail")) { return "jail"; }
        return fallbackType;
    }
}

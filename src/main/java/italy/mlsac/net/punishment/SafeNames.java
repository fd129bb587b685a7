package italy.mlsac.net.punishment;

import java.util.regex.Pattern;

/**
 * Decides whether a player name is safe to place into an executed command: only letters,
 * digits and underscores, 1 to 16 characters, so it can never split into several command tokens.
 */
public final class SafeNames {
    /**
     * Anchored, so the whole name must match: spaces or any other separator make it unsafe, as
     * does length 0 or over 16.
     */
    private static final Pattern SAFE = Pattern.compile("^[a-zA-Z0-9_]{1,16}$");

    private SafeNames() {
    }

    /** True when the name is valid Minecraft account syntax and cannot split a command token. */
    public static boolean safe(String playerNick) {
        // Null is treated as unsafe rather than throwing.
        return playerNick != null && SAFE.matcher(playerNick).matches();
    }
}

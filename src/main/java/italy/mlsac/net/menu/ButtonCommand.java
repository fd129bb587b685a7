package italy.mlsac.net.menu;

import java.util.regex.Pattern;

/**
 * A COMMAND button line resolved into its one safe meaning. Only a player nick matching a plain name pattern ever
 * reaches the expansion, so a nick can never smuggle a second command through spaces or control characters. When the
 * line asks for the nick but the nick cannot be trusted the line {@link Refused} — it must never run with the token
 * left in place, and never run with the nick pasted into it unchecked.
 */
public sealed interface ButtonCommand {

    String PLAYER = "{PLAYER}";
    /** The shipped name of the lang string every refusal shows. */
    String REFUSAL_KEY = "menu-unsafe-name";

    /** Plain names only: letters, digits and underscore, 1 to 16 characters. */
    Pattern PLAIN_NICK = Pattern.compile("^[A-Za-z0-9_]{1,16}$");

    /**
     * Resolves the command line: a leading slash is dropped, a blank line is skipped, a line without {PLAYER}
     * runs verbatim, and a line with {PLAYER} runs only when the nick is a plain name.
     */
    static ButtonCommand prepare(String configured, String playerNick) {
        // A null line is treated as blank and skipped.
        var command = configured == null ? "" : configured.trim();
        // The slash is checked after trimming, and only one is removed, so "//x" runs as "/x".
        if (command.startsWith("/")) {
            command = command.substring(1);
        }
        if (command.isEmpty()) {
            return new Skip();
        }
        // Lines without the token run even when the nick is null or not a plain name.
        if (!command.contains(PLAYER)) {
            return new Run(command);
        }
        return playerNick != null && PLAIN_NICK.matcher(playerNick).matches()
                ? new Run(command.replace(PLAYER, playerNick))
                : new Refused();
    }

    /** Hands the outcome to whoever acts on it: dispatch the line, or refuse and say so. */
    void deliverTo(ButtonOutcomes outcomes);

    /** A blank line: nothing to run, nothing to say. */
    record Skip() implements ButtonCommand {
        /**
         * Deliberately does nothing.
         */
        public void deliverTo(ButtonOutcomes outcomes) {
        }
    }

    /** The line asked for the player and the player is not a plain name: run nothing, tell the viewer. */
    record Refused() implements ButtonCommand {
        public void deliverTo(ButtonOutcomes outcomes) {
            outcomes.refused();
        }
    }

    /** The resolved line, safe to dispatch as is. */
    record Run(String command) implements ButtonCommand {
        public void deliverTo(ButtonOutcomes outcomes) {
            outcomes.dispatch(command);
        }
    }
}

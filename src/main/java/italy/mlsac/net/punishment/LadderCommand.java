package italy.mlsac.net.punishment;

import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One parsed punishment command at the server seam. The type is the contract, not the string.
 */
public sealed interface LadderCommand
        permits LadderCommand.Animated, LadderCommand.StaffNotice, LadderCommand.Console {

    /**
     * The animation token: {@code {ANIMATION} <command>} plays the body, optionally with
     * {@code {ANIMATION:<id>}} choosing the animation; {@code {BAN}} and {@code {KICK}} route to
     * this arm as aliases.
     */
    String ANIMATION_PREFIX = "{ANIMATION}";
    /** The prefixes that route to {@link Animated}. */
    List<String> ANIMATION_PREFIXES =
            List.of(ANIMATION_PREFIX, "{BAN}", "{KICK}");
    /**
     * The staff-notice token: {@code {CUSTOM_ALERT} <message>} sends resolved text to online staff.
     */
    String STAFF_NOTICE_PREFIX = "{CUSTOM_ALERT}";
    /** Leading {@code {ANIMATION:<id>}}: the id picks the animation. */
    Pattern CHOSEN_ANIMATION =
            Pattern.compile("^\\{ANIMATION:([A-Za-z0-9_-]{1,48})}");

    /** Parses one configured command into its sealed arm; the body keeps its author's case. */
    static LadderCommand parse(String configured) {
        // Matching uses the trimmed text, while configured keeps the original for history and
        // logs.
        String trimmed = configured.trim();
        Matcher chosen = CHOSEN_ANIMATION.matcher(trimmed);
        // The id is lowercased, so "{ANIMATION:Big_Ban} ban Steve" gives id "big_ban" and body
        // "ban Steve". An id outside the pattern matches no prefix and becomes a Console command
        // with the whole text.
        if (chosen.find()) {
            return new Animated(configured, trimmed.substring(chosen.end()).trim(),
                    Optional.of(chosen.group(1).toLowerCase(Locale.ROOT)));
        }
        for (String prefix : ANIMATION_PREFIXES) {
            // Prefixes match case-sensitively, so "{ban}" parses as Console. The {BAN} and {KICK}
            // aliases only pick the arm; the body is whatever follows.
            if (trimmed.startsWith(prefix)) {
                return new Animated(configured, trimmed.substring(prefix.length()).trim(),
                        Optional.empty());
            }
        }
        if (trimmed.startsWith(STAFF_NOTICE_PREFIX)) {
            return new StaffNotice(configured,
                    trimmed.substring(STAFF_NOTICE_PREFIX.length()).trim());
        }
        // Any other text, an empty string included, becomes a Console command.
        return new Console(configured, trimmed);
    }

    /** The configured text, unchanged, for history and error logs. */
    String configured();

    /** The body the arm dispatches, tokens shed and whitespace trimmed. */
    String body();

    /** Whether the arm is a console command passed through the admission gate. */
    boolean consoleCommand();

    /** Whether the arm counts as a punishment and is reported. */
    boolean punishing();

    /**
     * The type name for the punishment report.
     *
     * @return the type name
     */
    String typeName();

    /**
     * Hands the resolved body to the matching dispatch method.
     *
     * @param dispatch the platform seam
     * @param player   the punished player
     * @param resolved the body with placeholders resolved
     */
    void dispatch(PenaltyDispatch dispatch, UUID player, String resolved);

    /**
     * This reads the unresolved body's head. Animated "ban {PLAYER}" reports "ban", while Animated
     * "broadcast x" reports "animation".
     */
    default String reportedAction() {
        return CommandHead.of(body()).reportedAction(typeName());
    }

    /** Plays an animation, the chosen one when an id is present. */
    record Animated(String configured, String body, Optional<String> animationId)
            implements LadderCommand {
        @Override
        public boolean consoleCommand() {
            return true;
        }

        @Override
        public boolean punishing() {
            // Animated arms count as punishments whatever their head is.
            return true;
        }

        @Override
        public String typeName() {
            return "animation";
        }

        @Override
        public void dispatch(PenaltyDispatch seam, UUID player, String resolved) {
            // The id is empty for the plain {ANIMATION}, {BAN} and {KICK} prefixes.
            seam.animated(player, resolved, animationId);
        }
    }

    record StaffNotice(String configured, String body) implements LadderCommand {
        @Override
        public boolean consoleCommand() {
            // Staff notices are neither gated nor reported.
            return false;
        }

        @Override
        public boolean punishing() {
            return false;
        }

        @Override
        public String typeName() {
            return "custom_alert";
        }

        @Override
        public void dispatch(PenaltyDispatch seam, UUID player, String resolved) {
            seam.staffNotice(resolved);
        }
    }

    /** A console command, gated by the admission seam. */
    record Console(String configured, String body) implements LadderCommand {
        @Override
        public boolean consoleCommand() {
            return true;
        }

        // Whether it counts as a punishment follows the command head reaching the console.
        @Override
        public boolean punishing() {
            // This is decided from the unresolved body each call; a non-punishing head such as
            // "broadcast" is dispatched but not reported.
            return CommandHead.of(body).destructive();
        }

        @Override
        public String typeName() {
            return "raw";
        }

        @Override
        public void dispatch(PenaltyDispatch seam, UUID player, String resolved) {
            seam.console(resolved);
        }
    }
}

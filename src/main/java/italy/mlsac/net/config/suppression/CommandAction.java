package italy.mlsac.net.config.suppression;

import java.util.Optional;

/**
 * Executes a console command; the command text is literal. {@code preset}
 * classifies the command by an explicit identifier, not by textual
 * analysis: on a miss, the classification degrades to {@code CUSTOM}.
 *
 * @param animation    true = the author declared the animation token
 *                     explicitly on this command; false = no animation
 *                     for this command (the default).
 * @param animationId  the specific animation id when animation is declared
 *                     ({@code {ANIMATION:<id>}}); empty for the bare
 *                     {@code {ANIMATION}} token.
 */
public record CommandAction(int stage, CommandPreset preset, String command,
                            boolean animation, Optional<String> animationId) implements SuppressionAction {

    public static final String TYPE = "command";

    /** Convenience: no animation id. */
    public CommandAction(int stage, CommandPreset preset, String command, boolean animation) {
        this(stage, preset, command, animation, java.util.Optional.empty());
    }

    /**
     * The text stored for this command: the author's literal command, with
     * the animation token ({@code {ANIMATION}} or {@code {ANIMATION:<id>}})
     * prepended and space-separated when animation is declared.
     */
    public String ladderText() {
        // Without animation the literal command is returned and any animationId is ignored.
        if (!animation) return command;
        String token = animationId
                .map(id -> "{ANIMATION:" + id + "} ")
                .orElse("{ANIMATION} ");
        // For example, id "fx1" and command "kick x" give "{ANIMATION:fx1} kick x". With no id the
        // result is "{ANIMATION} kick x".
        return token + command;
    }

    @Override public String kindKey() { return TYPE; }
}

package italy.mlsac.net.config.suppression;

import italy.mlsac.net.config.SettingsLayer;

import java.util.Optional;
import java.util.regex.Pattern;

/**
 * Commands are refused in buffer rules and accepted only in steps.
 */
final class CommandActionParser implements SuppressionVerbReader {
    private static final int MAX_COMMAND = 256;
    private static final Pattern ANIMATION_ID =
            Pattern.compile("^[A-Za-z0-9_-]{1,48}$");

    @Override public String type() { return CommandAction.TYPE; }
    @Override public boolean allowedInBufferRules() { return false; }

    @Override
    public Optional<SuppressionAction> parse(SettingsLayer action, int stage) {
        // The text is read with a 256 limit, and an empty string counts as missing.
        Optional<String> command = action.text("command", MAX_COMMAND).filter(s -> !s.isEmpty());
        if (command.isEmpty()) {
            action.drop("command", "missing or empty command");
            return Optional.empty();
        }
        // An absent or unrecognized preset becomes CUSTOM and never drops the action.
        CommandPreset preset = CommandPreset.fromIdOrCustom(action.text("preset", 16).orElse(""));
        // Animation is optional and off by default; only an explicit
        // `animation: true` declares it, with an optional `animation-id`.
        boolean animation = action.bool("animation").orElse(false);
        Optional<String> animationId = Optional.empty();
        // animation-id is read only when animation is true. Otherwise it is ignored, even if
        // present.
        if (animation && action.has("animation-id")) {
            // A malformed id leaves the animation on the bare token.
            animationId = action.matching("animation-id", ANIMATION_ID);
        }
        return Optional.of(new CommandAction(stage, preset, command.get(), animation, animationId));
    }
}

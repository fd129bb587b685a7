package italy.mlsac.net.suppression.plan;

import java.util.Optional;

/**
 * A command the operator configured. The plugin runs it; the effect system never sees it.
 *
 * <p>{@code animationId} selects an animation; an empty one uses the default. Meaningless
 * when {@code animation} is off.
 */
public record CommandAction(int stage, String command, boolean animation, Optional<String> animationId)
        implements PlannedAction {

    private static final String ANIMATION_PREFIX = "{ANIMATION} ";

    /** A command without an animation id. */
    public CommandAction(int stage, String command, boolean animation) {
        this(stage, command, animation, Optional.empty());
    }

    /**
     * The command as stored in the ladder: a plain command, or the command behind an animation
     * marker. An id rides inside the marker, e.g. {@code {ANIMATION:id} }.
     */
    public String ladderText() {
        // With animation off, any animationId is ignored.
        if (!animation) {
            return command;
        }
        // For example, id "x" and command "kick p" give "{ANIMATION:x} kick p". With no id, the
        // bare "{ANIMATION} " marker is used.
        return animationId.map(id -> "{ANIMATION:" + id + "} ").orElse(ANIMATION_PREFIX) + command;
    }

    /**
     * The command's identity in the config summary: {@code "cmd"} followed by the command's
     * first word. Arguments are left out.
     */
    public String token() {
        // Trimmed first, so leading spaces can't make the first word empty. "kick p now" gives
        // "cmd kick".
        String trimmed = command.trim();
        int space = trimmed.indexOf(' ');
        return "cmd " + (space < 0 ? trimmed : trimmed.substring(0, space));
    }

    @Override
    public void placeInto(StageBuilder builder) {
        // Commands always land in the command column, never the in-game one.
        builder.command(this);
    }
}

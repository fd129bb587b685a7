package italy.mlsac.net.guard;

import java.util.Objects;

/** Why this plugin built a command. */
public record CommandOrigin(OriginKind kind, int level) {

    /** The token in an origin's English text that {@link #english} fills with {@link #level}. */
    public static final String LEVEL = "{VL}";

    /**
     * Only kind is required; level is not checked.
     */
    public CommandOrigin {
        Objects.requireNonNull(kind, "kind");
    }

    public static CommandOrigin ladderStep(int level) {
        return new CommandOrigin(OriginKind.LADDER, level);
    }

    public static CommandOrigin punish(int level) {
        return new CommandOrigin(OriginKind.PUNISH, level);
    }

    public static CommandOrigin suppressionStage(int level) {
        return new CommandOrigin(OriginKind.SUPPRESSION, level);
    }

    public static CommandOrigin menuButton() {
        // The menu button text has no level token, so its 0 never shows.
        return new CommandOrigin(OriginKind.MENU_BUTTON, 0);
    }

    /** The same origin, marked as having played the ban animation. */
    public CommandOrigin animated() {
        return new CommandOrigin(kind.animated(), level);
    }

    public String english() {
        // ladderStep(12) reads "ladder step VL 12"; kinds without the token come back unchanged.
        return kind.english().replace(LEVEL, String.valueOf(level));
    }
}

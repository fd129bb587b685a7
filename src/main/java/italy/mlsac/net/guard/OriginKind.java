package italy.mlsac.net.guard;

/**
 * Where a command this plugin built came from, and whether it played the ban animation.
 */
public enum OriginKind {
    /**
     * {VL} is CommandOrigin.LEVEL, filled in by CommandOrigin.english.
     */
    LADDER("ladder", "ladder step VL {VL}"),
    LADDER_ANIMATION("ladder-animation", "ladder step VL {VL}, ban animation"),
    /**
     * The punish and menu button texts carry no level token.
     */
    PUNISH("punish", "/mlsac punish"),
    PUNISH_ANIMATION("punish-animation", "/mlsac punish, ban animation"),
    SUPPRESSION("suppression", "suppression stage VL {VL}"),
    SUPPRESSION_ANIMATION("suppression-animation", "suppression stage VL {VL}, ban animation"),
    MENU_BUTTON("menu-button", "menu button");

    private final String id;
    private final String english;

    OriginKind(String id, String english) {
        this.id = id;
        this.english = english;
    }

    public String id() {
        return id;
    }

    public String english() {
        return english;
    }

    /** The animated reading of this origin, for one that can have one. */
    public OriginKind animated() {
        return switch (this) {
            case LADDER -> LADDER_ANIMATION;
            case PUNISH -> PUNISH_ANIMATION;
            case SUPPRESSION -> SUPPRESSION_ANIMATION;
            // Animated kinds and MENU_BUTTON map to themselves, so calling animated twice changes
            // nothing.
            default -> this;
        };
    }
}

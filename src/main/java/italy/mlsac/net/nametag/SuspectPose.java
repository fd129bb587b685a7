package italy.mlsac.net.nametag;

import java.util.Locale;

/**
 * How a player stands, as far as the tag's height cares.
 *
 * @see OverheadTagPainter
 */
public enum SuspectPose {

    /** Upright. */
    STANDING(2.3),

    /** Crouching. */
    SNEAKING(1.95),

    /** Swimming, gliding, or in a riptide spin. */
    LOW(1.0),

    /** Sleeping. */
    SLEEPING(0.6);

    /** The tag's height above the body, in blocks. */
    private final double tagHeight;

    SuspectPose(double tagHeight) {
        this.tagHeight = tagHeight;
    }

    /**
     * Read the pose name the host reported.
     *
     * @param gamePose the reported pose name, possibly null; unknown names stand upright
     * @return the pose to place the tag by
     */
    public static SuspectPose fromGamePose(final String gamePose) {
        // Locale.ROOT keeps upper-casing independent of the default locale. Null, blank and
        // unknown names all fall to STANDING, the highest tag.
        return switch (gamePose == null ? "" : gamePose.trim().toUpperCase(Locale.ROOT)) {
            case "CROUCHING", "SNEAKING" -> SNEAKING;
            case "SWIMMING", "FALL_FLYING", "SPIN_ATTACK" -> LOW;
            case "SLEEPING" -> SLEEPING;
            default -> STANDING;
        };
    }

    /**
     * The tag's height above the body, in blocks.
     *
     * @return the height
     */
    public double tagHeight() {
        return tagHeight;
    }
}

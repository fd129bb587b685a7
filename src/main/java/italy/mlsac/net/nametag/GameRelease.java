package italy.mlsac.net.nametag;

/**
 * A game release, compared part by part.
 */
public record GameRelease(int major, int minor, int patch) {

    /** Text display entities exist from here on. */
    public static final GameRelease TEXT_DISPLAYS = new GameRelease(1, 19, 4);

    /** From here on the display-entity metadata indices are shifted by one. */
    public static final GameRelease SHIFTED_DISPLAY_INDICES = new GameRelease(1, 20, 2);

    /** Only this exact release's destroy packet carries a single entity id. */
    public static final GameRelease SINGLE_ID_DESTROY = new GameRelease(1, 17, 0);

    /** From here on living entities spawn with the generic entity spawn packet. */
    public static final GameRelease GENERIC_LIVING_SPAWN = new GameRelease(1, 19, 0);

    public boolean atLeast(GameRelease other) {
        if (major != other.major) {
            return major > other.major;
        }
        if (minor != other.minor) {
            return minor > other.minor;
        }
        return patch >= other.patch;
    }
}

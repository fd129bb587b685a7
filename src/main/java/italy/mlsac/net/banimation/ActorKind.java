package italy.mlsac.net.banimation;

import java.util.Arrays;
import java.util.Locale;
import java.util.Optional;

/**
 * The model a cast actor is drawn in: its head height, whether it flies, and the minor and patch
 * version it needs.
 */
public enum ActorKind {
    /** The warden, walking on the ground. */
    WARDEN(2.6, false, 19, 0),
    /** The drone, flying. */
    DRONE(0, true, 20, 2);

    private final double headHeight;
    private final boolean flies;
    private final int sinceMinor;
    private final int sincePatch;

    /**
     * The drone's head height is 0, so a victim turned toward it aims at its position.
     */
    ActorKind(double headHeight, boolean flies, int sinceMinor, int sincePatch) {
        this.headHeight = headHeight;
        this.flies = flies;
        this.sinceMinor = sinceMinor;
        this.sincePatch = sincePatch;
    }

    /** Head height above the feet. */
    public double headHeight() {
        return headHeight;
    }

    public boolean flies() {
        return flies;
    }

    public int sinceMinor() {
        return sinceMinor;
    }

    public int sincePatch() {
        return sincePatch;
    }

    /**
     * Trimmed and matched case-insensitively under the root locale; an unknown name gives empty.
     */
    static Optional<ActorKind> named(String name) {
        String wanted = name.trim().toUpperCase(Locale.ROOT);
        return Arrays.stream(values()).filter(kind -> kind.name().equals(wanted)).findFirst();
    }
}

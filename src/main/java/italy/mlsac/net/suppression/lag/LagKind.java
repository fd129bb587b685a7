package italy.mlsac.net.suppression.lag;

import java.util.Locale;

/**
 * The kinds of degradation the engine injects, each run at its own {@linkplain LagLevel level}.
 */
public enum LagKind {
    DELAY,
    MISS,
    SETBACK,
    GROUND,
    ROTATE;

    /** @return the lowercase key of this kind */
    public String id() {
        // Locale.ROOT keeps the key the same whatever the default locale is.
        return name().toLowerCase(Locale.ROOT);
    }
}

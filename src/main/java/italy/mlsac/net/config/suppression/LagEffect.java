package italy.mlsac.net.config.suppression;

import java.util.Locale;
import java.util.Optional;

/**
 * A lag-suppression effect: which component of the degradation is active.
 */
public enum LagEffect {
    /** Packet delivery delay. */
    DELAY,
    /** Packet loss. */
    MISS,
    /** Setback of the player. */
    SETBACK,
    /** Ground-state interference. */
    GROUND,
    /** Rotation interference. */
    ROTATE;

    /**
     * Trimmed, case-insensitive lookup: " Delay " resolves to DELAY. Null or an unknown name gives
     * empty.
     */
    public static Optional<LagEffect> fromId(String raw) {
        String id = raw == null ? "" : raw.trim().toUpperCase(Locale.ROOT);
        for (LagEffect effect : values()) {
            if (effect.name().equals(id)) return Optional.of(effect);
        }
        return Optional.empty();
    }

    /**
     * Lowercased enum name, the inverse of fromId: SETBACK gives "setback".
     */
    public String id() {
        return name().toLowerCase(Locale.ROOT);
    }
}

/*
 * Case-insensitive, trimmed lookup of the three intensity presets; id() gives the lowercase form
 * that fromId accepts back, so " medium " maps to MEDIUM.
 */
package italy.mlsac.net.config.suppression;

import java.util.Locale;
import java.util.Optional;

/**
 * Lag-suppression intensity preset.
 */
public enum LagLevel {
    LIGHT, MEDIUM, HEAVY;

    public static Optional<LagLevel> fromId(String raw) {
        String id = raw == null ? "" : raw.trim().toUpperCase(Locale.ROOT);
        for (LagLevel level : values()) {
            if (level.name().equals(id)) return Optional.of(level);
        }
        return Optional.empty();
    }

    public String id() {
        return name().toLowerCase(Locale.ROOT);
    }
}

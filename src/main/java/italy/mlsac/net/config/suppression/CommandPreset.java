package italy.mlsac.net.config.suppression;

import java.util.Locale;

/**
 * Classification of a command by an explicit identifier.
 *
 * @see CommandAction
 */
public enum CommandPreset {
    /** A ban. */
    BAN,
    /** A kick. */
    KICK,
    /** Generic custom command: the degradation on miss is never punitive. */
    CUSTOM;

    /**
     * Resolves an explicit identifier; on a miss (absent, null, unknown)
     * returns {@link #CUSTOM} — no textual inference.
     */
    public static CommandPreset fromIdOrCustom(String raw) {
        // Trimming and uppercasing make " ban " and "Ban" both resolve to BAN. Null is treated as
        // empty and yields CUSTOM.
        String id = raw == null ? "" : raw.trim().toUpperCase(Locale.ROOT);
        for (CommandPreset p : values()) {
            if (p.name().equals(id)) return p;
        }
        return CUSTOM;
    }
}

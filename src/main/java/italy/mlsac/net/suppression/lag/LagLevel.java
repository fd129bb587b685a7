package italy.mlsac.net.suppression.lag;

import java.util.Locale;

/**
 * How strong a player's lag is on one lag kind.
 *
 * <p>Ordered weakest to strongest ({@link #stronger}). The numbers each level stands for are defined per kind
 * in the table ({@link DelayStrength}, {@link MissStrength}, {@link SetbackStrength}, {@link GroundStrength},
 * {@link RotateStrength}).
 *
 * @see italy.mlsac.net.suppression.lag.LagTable
 */
public enum LagLevel {
    LIGHT,
    MEDIUM,
    HEAVY;

    /** The lowercase key of this level. */
    public String id() {
        return name().toLowerCase(Locale.ROOT);
    }

    /**
     * The stronger of this level and {@code other}; a {@code null} other yields this level.
     *
     * @return the stronger of the two
     */
    public LagLevel stronger(LagLevel other) {
        if (other == null) return this;
        // Compares by ordinal, so the declaration order LIGHT, MEDIUM, HEAVY is the strength
        // order, and reordering the constants changes which level wins. On a tie this level is
        // kept.
        return other.ordinal() > ordinal() ? other : this;
    }
}

package italy.mlsac.net.nametag;

import java.util.OptionalInt;

/**
 * The horizontal distance within which a viewer receives a suspect's tag,
 * kept a little short of the host's player tracking range.
 *
 * @param blocks the range, in blocks
 */
public record TrackingRange(int blocks) {

    /** The player tracking range assumed when none is configured. */
    static final int SPIGOT_DEFAULT = 48;

    /** How far short of the tracking range the tag range stays. */
    static final int MARGIN = 2;

    /** The smallest range allowed. */
    static final int MINIMUM = 8;

    /**
     * The range derived from the host's player tracking range.
     *
     * @param playersReach the configured tracking range, or empty when not set
     */
    public static TrackingRange fromSpigotSetting(final OptionalInt playersReach) {
        // For example, unset gives 48 - 2 = 46, 64 gives 62, and 5 gives 8 after the floor.
        return new TrackingRange(Math.max(MINIMUM, playersReach.orElse(SPIGOT_DEFAULT) - MARGIN));
    }

    /**
     * The range used when the host's setting cannot be read.
     */
    public static TrackingRange whenUnreadable() {
        // This gives 46, the same as an unset setting.
        return new TrackingRange(SPIGOT_DEFAULT - MARGIN);
    }

    /**
     * Whether a horizontal offset lies within range.
     *
     * @param dx the offset on the X axis
     * @param dz the offset on the Z axis
     * @return {@code true} <=> within the Euclidean range
     */
    public boolean covers(final double dx, final double dz) {
        // Squares are compared to avoid a square root. The double cast keeps blocks * blocks from
        // overflowing int, and the boundary counts as covered.
        return dx * dx + dz * dz <= (double) blocks * blocks;
    }
}

package italy.mlsac.net.nametag;

/**
 * How much history and how far a nametag shows.
 *
 * @param pastChecksShown  how many past checks are shown, clamped to 1..20
 * @param seenWithinBlocks how far away the tag is visible, in blocks, clamped to 8..128
 * @see NametagSettings
 */
public record TagLimits(
        int pastChecksShown,
        int seenWithinBlocks
) {
    private static final int FEWEST_CHECKS = 1;

    private static final int MOST_CHECKS = 20;

    private static final int NEAREST_RANGE = 8;

    private static final int FARTHEST_RANGE = 128;

    /** Clamps both limits into their ranges. */
    public TagLimits {
        // Out-of-range values are clamped, not rejected. For example, 0 becomes 1, 50 becomes 20,
        // 4 blocks become 8, and 200 become 128.
        pastChecksShown = Math.max(FEWEST_CHECKS, Math.min(MOST_CHECKS, pastChecksShown));
        seenWithinBlocks = Math.max(NEAREST_RANGE, Math.min(FARTHEST_RANGE, seenWithinBlocks));
    }

    /**
     * The default limits.
     *
     * @return those defaults
     */
    static TagLimits stock() {
        return new TagLimits(5, 30);
    }
}

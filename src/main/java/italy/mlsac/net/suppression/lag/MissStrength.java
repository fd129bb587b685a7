package italy.mlsac.net.suppression.lag;

/**
 * The strength a {@code MISS} force runs at: how often the arriving main hit of one swing is dropped outright, and after
 * how many consecutive drops the next hit is let through. A cap of {@value #NO_CAP} means no cap.
 */
public record MissStrength(double chance, int consecutiveCap) {

    /**
     * Integer.MAX_VALUE is the sentinel, so capped(chance, Integer.MAX_VALUE) also reads as
     * uncapped.
     */
    private static final int NO_CAP = Integer.MAX_VALUE;

    /**
     * @param consecutiveCap consecutive dropped hits after which the next hit counts outright
     */
    public static MissStrength capped(double chance, int consecutiveCap) {
        return new MissStrength(chance, consecutiveCap);
    }

    /**
     * A strength with no streak cap: hits keep being dropped at {@code chance} however long the streak runs.
     */
    public static MissStrength uncapped(double chance) {
        return new MissStrength(chance, NO_CAP);
    }

    /**
     * @return whether a streak of dropped hits is capped
     */
    public boolean hasCap() {
        // The comparison is against the sentinel only. Any other value, including zero or a
        // negative number, counts as a cap.
        return consecutiveCap != NO_CAP;
    }

    /**
     * @param consecutiveMisses the dropped hits so far in the current streak
     * @return whether the streak has reached the cap and the next hit counts outright
     */
    public boolean capReachedAfter(int consecutiveMisses) {
        // With LIGHT's cap of 3, up to three hits in a row may be dropped, and the hit after three
        // drops counts. A cap of 0 lets every hit count.
        return hasCap() && consecutiveMisses >= consecutiveCap;
    }
}

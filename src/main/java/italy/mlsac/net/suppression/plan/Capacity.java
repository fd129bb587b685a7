package italy.mlsac.net.suppression.plan;

/**
 * How much suspicion a player can hold, scaled to the server's threshold.
 *
 * <p>A buffer percent is meaningless without its capacity: 75% of what, exactly. The capacity
 * never goes below 30.
 */
public record Capacity(double value) {

    private static final double MINIMUM = 30.0;

    public static Capacity ofThreshold(double violationThreshold) {
        // A threshold of 12 still yields a capacity of 30. A NaN threshold stays NaN through
        // Math.max.
        return new Capacity(Math.max(MINIMUM, violationThreshold));
    }

    /** Where a given buffer fires: its percent of this capacity. 50% of 40 is 20. */
    public double thresholdFor(int percent) {
        // Division in double keeps fractions: 25% of 30 is 7.5, not 7.
        return percent * value / 100.0;
    }
}

package italy.mlsac.net.suppression.chance;

/**
 * The one draw the engine rolls with: a {@code [0, 1)} unit draw, from which
 * value ranges and bounded indices are derived.
 */
@FunctionalInterface
public interface EngineRandom {

    /**
     * The next draw, uniform over {@code [0, 1)}.
     *
     * @return the unit draw
     */
    double nextUnit();

    /**
     * The draw mapped onto a value range, uniform over {@code [min, max)}.
     *
     * @param min the inclusive floor
     * @param max the exclusive ceiling
     * @return the value drawn
     */
    default double uniform(final double min, final double max) {
        // Example: with min 2 and max 6, a draw of 0.25 gives 3.
        return min + this.nextUnit() * (max - min);
    }

    /**
     * A uniform index below the bound, clamped into range.
     *
     * @param bound the exclusive upper bound
     * @return an index in {@code [0, bound)}
     */
    default int belowBound(final int bound) {
        final int value = (int) Math.floor(this.nextUnit() * bound);
        // Example: with bound 3, a draw of 0.7 gives floor(2.1) = 2. The clamp holds the result at
        // bound - 1 even if the product rounds up to bound.
        return Math.max(0, Math.min(bound - 1, value));
    }
}

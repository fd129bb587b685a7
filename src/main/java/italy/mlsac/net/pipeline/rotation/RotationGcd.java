package italy.mlsac.net.pipeline.rotation;

/**
 * Approximate greatest common divisor of two turn magnitudes, by Euclid's algorithm on doubles.
 */
public final class RotationGcd
{
    /**
     * A remainder at or below this ends the search.
     */
    public static final double SMALLEST_STEP = 0.008600000429153449;

    private RotationGcd()
    {
    }

    /**
     * Gcd of two turn magnitudes, stopping once the remainder falls to {@link #SMALLEST_STEP}.
     *
     * @return the common divisor, or {@code 0} when {@code first} is zero
     */
    public static double of(double first, double second)
    {
        // A zero first value gives 0 whatever the second is.
        if (first == 0.0)
        {
            return 0.0;
        }
        // A zero second value with a nonzero first skips the loop and returns first.
        double bigger = first >= second ? first : second;
        double smaller = first >= second ? second : first;
        while (smaller > SMALLEST_STEP)
        {
            // This is a floating modulo. For 0.45 and 0.3 the rest is 0.15; then 0.3 against 0.15
            // leaves about 0, so the result is 0.15.
            double rest = bigger - Math.floor(bigger / smaller) * smaller;
            bigger = smaller;
            smaller = rest;
        }
        return bigger;
    }
}

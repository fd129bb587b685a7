package italy.mlsac.net.pipeline.rotation;

/**
 * Per-axis rules for the divisor pass: which divisors it accepts, how wide its histogram
 * buckets are, and when a coarse step may be refined.
 */
interface DivisorRule
{
    /**
     * Whether a divisor may enter the histogram at the given float precision.
     */
    boolean accepts(double gcd, float precision);

    /**
     * Whether a coarse step may be handed on for refinement at the given float precision.
     */
    boolean refines(double coarse, float precision);

    /**
     * The width within which divisors share one histogram bucket.
     */
    double bucketWidth(float precision);
}

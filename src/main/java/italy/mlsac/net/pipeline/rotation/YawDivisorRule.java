package italy.mlsac.net.pipeline.rotation;

/**
 * Yaw accepts a divisor, or refines a coarse step, only when the float precision of the yaw
 * angle is below a sixteenth of it, and buckets divisors at least two ulps wide.
 */
final class YawDivisorRule implements DivisorRule
{
    /**
     * Near a yaw of 180, with ulp about 1.5e-5, a divisor must exceed about 2.4e-4 to pass.
     */
    private static final double PRECISION_SHARE = 0.0625;

    @Override
    public boolean accepts(double gcd, float precision)
    {
        return precision < gcd * PRECISION_SHARE;
    }

    @Override
    public double bucketWidth(float precision)
    {
        // The flat 0.001 wins while the ulp is below 0.0005, matching the pitch width.
        return Math.max(
                0.001,
                2f * precision
        );
    }

    @Override
    public boolean refines(double coarse, float precision)
    {
        return precision < coarse * PRECISION_SHARE;
    }
}

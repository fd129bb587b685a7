package italy.mlsac.net.pipeline.rotation;

/**
 * Pitch accepts every divisor, buckets them at a flat width and always allows refinement.
 */
final class PitchDivisorRule implements DivisorRule
{
    private static final double BUCKET = 0.001;

    /**
     * The precision argument is ignored: every pitch divisor is accepted and buckets at a flat
     * 0.001.
     */
    @Override
    public boolean accepts(double gcd, float precision)
    {
        return true;
    }

    @Override
    public double bucketWidth(float precision)
    {
        return BUCKET;
    }

    @Override
    public boolean refines(double coarse, float precision)
    {
        return true;
    }
}

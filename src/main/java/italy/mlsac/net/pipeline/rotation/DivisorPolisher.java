package italy.mlsac.net.pipeline.rotation;

/**
 * Refines a coarse step into a steadier estimate. Each magnitude is rounded to a whole multiple
 * of the current estimate (or of the coarse step while none is trusted), and the estimate is the
 * sum of the kept magnitudes over the sum of their multiples, across a window of recent pairs.
 * A coarse step that differs from the estimate by more than {@link #DRIFT_SHARE} of it discards
 * everything kept so far.
 */
public final class DivisorPolisher
{
    // window of recent magnitude/multiple pairs
    private static final int KEPT_PAIRS = 256;

    // multiples that must be kept before the estimate is trusted
    private static final int TRUSTED_TOTAL = 30;

    /**
     * With an estimate of 0.15, a coarse step off by more than 0.0015 resets the window.
     */
    private static final double DRIFT_SHARE = 0.01;

    // how far a ratio may sit from its whole multiple
    private static final double ROUNDING_SLACK = 0.2;

    // largest multiple accepted against the coarse step, then against a trusted estimate
    private static final long FIRST_GUESS_LIMIT = 8L;

    private static final long SETTLED_LIMIT = 60L;

    /**
     * The arrays have one spare slot because keep writes the new pair before evicting the oldest.
     */
    private final double[] magnitudes = new double[KEPT_PAIRS + 1];

    private final long[] multiples = new long[KEPT_PAIRS + 1];

    private int head;

    private int kept;

    private double magnitudeTotal;

    private long multipleTotal;

    /**
     * @param magnitude a turn magnitude
     * @param coarse a coarse step the magnitude should be a multiple of.
     * Non-positive input is dropped with no effect.
     */
    public void offer(double magnitude, double coarse)
    {
        if (magnitude <= 0.0 || coarse <= 0.0)
        {
            return;
        }
        double estimate = this.refined();
        // Drift is only judged against a trusted estimate; before that the coarse step is used as
        // given.
        if (estimate > 0.0 && Math.abs(coarse - estimate) > estimate * DRIFT_SHARE)
        {
            this.forgetAll();
            estimate = 0.0;
        }
        double dividedBy = estimate > 0.0 ? estimate : coarse;
        double ratio = magnitude / dividedBy;
        long multiple = Math.round(ratio);
        // Against coarse 0.15, a magnitude of 0.47 gives a ratio of 3.13, rounds to 3 within the
        // 0.2 slack, and is kept. A ratio of 9 is refused until an estimate is trusted, after
        // which multiples up to 60 pass.
        if (fits(ratio, multiple, estimate > 0.0 ? SETTLED_LIMIT : FIRST_GUESS_LIMIT))
        {
            this.keep(magnitude, multiple);
        }
    }

    /**
     * The running estimate, or 0 while the kept multiples total less than the trusted quorum.
     */
    public double refined()
    {
        // Kept magnitudes totalling 4.5 over multiples totalling 30 give 0.15. A total of 29 gives
        // 0.
        return this.multipleTotal >= TRUSTED_TOTAL ? this.magnitudeTotal / this.multipleTotal : 0.0;
    }

    private static boolean fits(double ratio, long multiple, long limit)
    {
        return multiple >= 1 && multiple <= limit && Math.abs(ratio - multiple) <= ROUNDING_SLACK;
    }

    private void keep(double magnitude, long multiple)
    {
        int slot = (this.head + this.kept) % this.magnitudes.length;
        this.magnitudes[slot] = magnitude;
        this.multiples[slot] = multiple;
        this.kept++;
        this.magnitudeTotal += magnitude;
        this.multipleTotal += multiple;
        // The oldest pair's share is subtracted, so the totals always cover at most the last 256
        // kept pairs.
        if (this.kept > KEPT_PAIRS)
        {
            this.magnitudeTotal -= this.magnitudes[this.head];
            this.multipleTotal -= this.multiples[this.head];
            this.head = (this.head + 1) % this.magnitudes.length;
            this.kept--;
        }
    }

    private void forgetAll()
    {
        this.head = 0;
        this.kept = 0;
        this.magnitudeTotal = 0.0;
        this.multipleTotal = 0L;
    }
}

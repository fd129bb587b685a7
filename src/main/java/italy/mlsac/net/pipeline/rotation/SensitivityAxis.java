package italy.mlsac.net.pipeline.rotation;

/**
 * One axis of the divisor pass: pairwise gcds of turn magnitudes are tallied in a histogram,
 * its most popular bucket gives a coarse step, and the {@link DivisorPolisher} refines that
 * into the axis step.
 */
final class SensitivityAxis
{
    /**
     * Turns at or above this many degrees are not used to find a divisor.
     */
    private static final double LARGEST_TURN = 5.0;

    /**
     * Samples the histogram, and its peak, must exceed before the peak counts as a coarse step.
     */
    private static final int QUORUM = 15;

    private final DivisorRule rule;

    private final StepFrequencyTable histogram = new StepFrequencyTable();

    private final DivisorPolisher polisher = new DivisorPolisher();

    private double acceptedMagnitude;

    private double step;

    private boolean known;

    SensitivityAxis(DivisorRule rule)
    {
        this.rule = rule;
    }

    void absorb(double magnitude, float resolution)
    {
        // The divisor is tallied before the coarse step is read, so this magnitude already counts
        // toward the quorum.
        this.collectDivisor(magnitude, resolution);
        double coarse = this.coarseStep();
        if (coarse > 0.0 && this.rule.refines(coarse, resolution))
        {
            this.polisher.offer(magnitude, coarse);
        }
        // Step and known are never reset. After a drift reset empties the polisher, the last
        // trusted step stays in place until a new one is trusted.
        double polished = this.polisher.refined();
        if (polished > 0.0)
        {
            // the refined step, once trusted
            this.step = polished;
            this.known = true;
        }
    }

    int histogramSize()
    {
        return this.histogram.size();
    }

    double step()
    {
        return this.step;
    }

    boolean known()
    {
        return this.known;
    }

    private void collectDivisor(double magnitude, float resolution)
    {
        if (!(magnitude > 0.0 && magnitude < LARGEST_TURN))
        {
            return;
        }
        // The first accepted magnitude meets an acceptedMagnitude of 0, so the gcd is the
        // magnitude itself; it only seeds the pairing.
        double gcd = RotationGcd.of(magnitude, this.acceptedMagnitude);
        // A refused gcd leaves acceptedMagnitude unchanged, so the next turn is paired with the
        // last accepted one.
        if (!(gcd > RotationGcd.SMALLEST_STEP) || !this.rule.accepts(gcd, resolution))
        {
            return;
        }
        if (this.acceptedMagnitude != 0.0)
        {
            this.histogram.add(gcd, this.rule.bucketWidth(resolution));
        }
        this.acceptedMagnitude = magnitude;
    }

    private double coarseStep()
    {
        // More than 15 remembered divisors are required, and the peak itself must hold more than
        // 15.
        if (this.histogram.size() <= QUORUM)
        {
            return 0.0;
        }
        StepFrequencyTable.Peak peak = this.histogram.mostPopular();
        return peak.count() > QUORUM ? peak.key() : 0.0;
    }
}

package italy.mlsac.net.pipeline.legacy;

import italy.mlsac.net.pipeline.rotation.RotationGcd;
import italy.mlsac.net.pipeline.rotation.StepFrequencyTable;

/**
 * The per-axis analysis state of one fighter's rotation.
 *
 * <p>Each tick the axis derives the rate of change and the jolt of the angle delta. It also feeds
 * the GCD of the current and the last accepted delta magnitude into a divisor table; once the most
 * popular divisor has been seen often enough it becomes the axis mode, and every delta reports its
 * distance from the nearest multiple of that mode.</p>
 */
final class LegacyAxis {

    /** Bucket width of the divisor table. */
    private static final double BUCKET_WIDTH = 1.0E-3D;

    /** Entries (and occurrences of the most popular divisor) required before the mode is trusted. */
    private static final int MINIMUM_HELD = 15;

    /**
     * Deltas at or above this magnitude are discarded before feeding the divisor table.
     */
    private static final float MAXIMUM_MAGNITUDE = 5.0F;

    /** Nominal step of the divisors for the current axis. 0 if it is unknown. */
    private double mode;
    /** Running table of nominal divisors for the current axis. */
    private final StepFrequencyTable divisors = new StepFrequencyTable();
    /** Magnitude of the latest delta that fed the divisor table. */
    private float lastMagnitude;
    /** Previous delta, used to derive the rate of change at each tick of the turn. */
    private float previousDelta;
    /** Previous rate of change, held to derive the jolt at each tick of the turn. */
    private float previousAccel;
    /** Current rate of change, held to derive the jolt at each tick of the turn. */
    private float currentAccel;

    /**
     * Resets the divisor table and the analysis values.
     */
    void reset() {
        this.divisors.clear();
        this.lastMagnitude = 0.0F;
        this.mode = 0.0D;
        this.previousDelta = 0.0F;
        this.previousAccel = 0.0F;
        this.currentAccel = 0.0F;
    }

    /**
     * Restarts the tick-to-tick derivatives without discarding the table of divisors or the mode.
     */
    void restart() {
        this.previousDelta = 0.0F;
        this.previousAccel = 0.0F;
        this.currentAccel = 0.0F;
    }

    /**
     * Returns the current divisor mode.
     *
     * @return the nominal divisor mode within the axis, or 0 if it has not yet been calculated.
     */
    double mode() {
        return this.mode;
    }

    /**
     * Advances the axis of one turn tick and returns the derivatives for that tick.
     *
     * @param delta the angle variation in degrees.
     * @return an array with the corresponding rate of change (deg/tick), the jolt (deg/tick^2), and
     * the distance of the absolute delta from the nearest multiple of the nominal divisor.
     */
    float[] step(final float delta) {
        // previousAccel must take the old value before currentAccel is overwritten, or the jolt
        // would always be 0.
        this.previousAccel = this.currentAccel;
        // Example: a previous delta of 1.0 and a delta of 1.5 give a rate of 0.5. With a prior
        // rate of 0.2 the jolt is 0.3.
        this.currentAccel = delta - this.previousDelta;
        final float jolt = this.currentAccel - this.previousAccel;
        final float absoluteDelta = Math.abs(delta);
        final double newDiff = RotationGcd.of(absoluteDelta, this.lastMagnitude);
        // Only small non-zero deltas with a meaningful divisor feed the table.
        if (absoluteDelta > 0 && absoluteDelta < MAXIMUM_MAGNITUDE && newDiff > 0.0086F) {
            this.divisors.add(newDiff, BUCKET_WIDTH);
            // lastMagnitude moves only on accepted deltas, so a rejected delta does not become the
            // next GCD partner.
            this.lastMagnitude = absoluteDelta;
        }
        // Evaluate nominal step variation among possible multiples.
        if (this.divisors.size() > MINIMUM_HELD) {
            // Both thresholds are strict, so at least 16 entries and 16 hits on the peak are
            // needed. If the peak falls short, the previous mode is kept; only reset returns it to
            // 0.
            final StepFrequencyTable.Peak peak = this.divisors.mostPopular();
            if (peak.count() > MINIMUM_HELD) {
                this.mode = peak.key();
            }
        }
        // Distance from the nearest multiple of the mode.
        float angleDiff = 0;
        if (this.mode != 0) {
            // Example: mode 0.15 and a delta of 0.5 give a remainder of 0.05, and min(0.05, 0.10)
            // = 0.05.
            final double module = absoluteDelta % this.mode;
            angleDiff = (float) Math.min(module, this.mode - module);
        }
        // This updates on every tick, whether or not the delta fed the divisor table.
        this.previousDelta = delta;
        // The index order (rate, jolt, residue) is relied on by LegacyRotationAnalyzer when it
        // builds the delta.
        return new float[]{this.currentAccel, jolt, angleDiff};
    }

}

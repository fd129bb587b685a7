package italy.mlsac.net.scoring;

/**
 * Turns one verdict probability into the buffer's next value.
 *
 * <ul>
 *   <li>probability above {@code alertThreshold}: the excess is multiplied
 *   out and added ({@code (p - threshold) * multiplier}).</li>
 *   <li>probability below {@code decayThreshold}: the buffer drops by
 *   {@code decayAmount}, scaled by how far below the threshold the
 *   probability landed (a 0 takes the whole drop, anything at the
 *   threshold takes none), never below zero.</li>
 *   <li>between the two thresholds: untouched.</li>
 * </ul>
 */
public final class BufferFormula {

    private BufferFormula() {
    }

    public static double next(double buffer, double probability, ScoringRules rules) {
        double growthThreshold = rules.alertThreshold();
        // Growth is checked first, so a probability above the alert threshold grows the buffer
        // even when the decay threshold is set higher.
        if (probability > growthThreshold) {
            // With the defaults (threshold 0.80, multiplier 45), p = 0.9 adds 4.5.
            return buffer + (probability - growthThreshold) * rules.multiplier();
        }
        double decayThreshold = rules.decayThreshold();
        if (probability < decayThreshold) {
            // With the defaults (decay threshold 0.5, amount 1.5), p = 0.2 drops the buffer by
            // 0.9.
            return Math.max(0.0, buffer - decrease(probability, decayThreshold, rules.decayAmount()));
        }
        return buffer;
    }

    /**
     * The drop owed to a probability below the decay threshold: the full
     * amount at 0, none of it at the threshold. A threshold at or below 0
     * takes the full amount instead of dividing by it.
     */
    private static double decrease(double probability, double decayThreshold, double decayAmount) {
        // This avoids dividing by zero or by a negative threshold.
        if (decayThreshold <= 0.0) {
            return decayAmount;
        }
        // The probability is clamped to [0, threshold], so a negative probability takes the whole
        // drop.
        return decayAmount * (decayThreshold - Math.min(decayThreshold, Math.max(0.0, probability)))
                / decayThreshold;
    }
}

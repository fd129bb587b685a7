/*
 * Carries the six aim signals from AimAssistTrace and copies them into a flat feature array.
 */
package italy.mlsac.net.pipeline.ultra;

public record AssistReadout(
        double roughSelfYaw,
        double jerkRatioYaw,
        double controlCorrYaw,
        double pullCorrYaw,
        double smoothPersonalYaw,
        double edgeRelease) {

    /**
     * Number of slots that copyInto fills, starting at its offset.
     */
    static final int SIGNALS = 6;

    /**
     * Replaces infinities with NaN, so every signal is either finite or NaN.
     */
    static AssistReadout of(double roughSelfYaw, double jerkRatioYaw,
                            double controlCorrYaw, double pullCorrYaw,
                            double smoothPersonalYaw, double edgeRelease) {
        return new AssistReadout(
                finiteOrNaN(roughSelfYaw),
                finiteOrNaN(jerkRatioYaw),
                finiteOrNaN(controlCorrYaw),
                finiteOrNaN(pullCorrYaw),
                finiteOrNaN(smoothPersonalYaw),
                finiteOrNaN(edgeRelease));
    }

    /**
     * Writes the signals in component order to target[offset] through target[offset + 5], so
     * target needs at least offset + SIGNALS slots.
     */
    void copyInto(double[] target, int offset) {
        target[offset] = roughSelfYaw;
        target[offset + 1] = jerkRatioYaw;
        target[offset + 2] = controlCorrYaw;
        target[offset + 3] = pullCorrYaw;
        target[offset + 4] = smoothPersonalYaw;
        target[offset + 5] = edgeRelease;
    }

    private static double finiteOrNaN(double signal) {
        return Double.isInfinite(signal) ? Double.NaN : signal;
    }
}

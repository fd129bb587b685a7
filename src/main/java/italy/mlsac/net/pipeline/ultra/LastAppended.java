/*
 * The previous tick as AimAssistTrace compares it, plus a three-bit steady history with the newest
 * flag in the lowest bit.
 */
package italy.mlsac.net.pipeline.ultra;

record LastAppended(double turn, double turnBefore, double lead, double viewYaw,
                    double viewPitch, double relativeMotion, boolean targetValid,
                    boolean bothValid, boolean onBody, int steadyBits) {

    static final LastAppended BLANK = new LastAppended(0.0, 0.0, 0.0, 0.0, 0.0,
            0.0, false, false, false, 0);

    private static final int STEADY_MASK = 7;

    boolean steadyThreeInARow() {
        return this.steadyBits == STEADY_MASK;
    }

    int steadyBitsWith(boolean steady) {
        // A history of 0b011 followed by a steady tick gives 0b111, which steadyThreeInARow
        // accepts; the mask drops older flags.
        return (this.steadyBits << 1 | (steady ? 1 : 0)) & STEADY_MASK;
    }
}

/*
 * Carries four strike summaries; of turns positive or negative infinity into NaN and passes NaN
 * and finite values through, while copyInto writes the four values into consecutive slots in
 * declared order.
 */
package italy.mlsac.net.pipeline.ultra;

/** The four strike summaries produced by {@link StrikeTrace}; infinite values are stored as NaN. */
public record StrikeReadout(double kickAtAttacks, double attackErrorRatio,
                            double onTargetShort, double onTargetLong) {

    /**
     * The number of slots copyInto fills.
     */
    static final int SIGNALS = 4;

    /**
     * Only this factory converts infinities; the canonical constructor stores values as given.
     */
    static StrikeReadout of(double kickAtAttacks, double attackErrorRatio,
                            double onTargetShort, double onTargetLong) {
        return new StrikeReadout(
                finiteOrNaN(kickAtAttacks),
                finiteOrNaN(attackErrorRatio),
                finiteOrNaN(onTargetShort),
                finiteOrNaN(onTargetLong));
    }

    /**
     * Slots from through from + 3 must exist, or an ArrayIndexOutOfBoundsException is thrown.
     */
    void copyInto(double[] destination, int from) {
        destination[from] = kickAtAttacks;
        destination[from + 1] = attackErrorRatio;
        destination[from + 2] = onTargetShort;
        destination[from + 3] = onTargetLong;
    }

    private static double finiteOrNaN(double value) {
        return Double.isInfinite(value) ? Double.NaN : value;
    }
}

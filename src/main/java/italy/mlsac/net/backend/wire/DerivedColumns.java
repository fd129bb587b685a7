package italy.mlsac.net.backend.wire;

/**
 * Computes the thirty derived columns the scrambler appends to each row.
 *
 * <p>Three recipes, each filling ten columns:
 *
 * <ol>
 *   <li><b>blends</b> — a fixed linear mix of two source slots of the row, plus
 *       a jitter draw scaled by the first operand's magnitude;</li>
 *   <li><b>trails</b> — a gained copy of a source slot from the row one, two,
 *       three or four ticks back (the current row when that tick does not exist),
 *       plus a jitter draw scaled by its magnitude;</li>
 *   <li><b>phases</b> — a wobble in {@code [-1, 1)} driven by the tick and two
 *       source slots of the row.</li>
 * </ol>
 *
 * <p>Every value is rounded to float precision.
 */
public final class DerivedColumns {

    /** Derived columns one row carries. */
    public static final int COUNT = 30;

    /** Source slots the recipes read from. */
    static final int SOURCE_COLUMNS = 50;

    private static final int BLENDS = COUNT / 3;
    private static final int TRAILS = COUNT / 3;

    /** Blend weights of the two operands. */
    private static final double LEAD_WEIGHT = 0.61803;
    private static final double LAG_WEIGHT = 0.38197;
    /** Jitter share of a blend, relative to the first operand's magnitude. */
    private static final double BLEND_SPREAD = 0.05;

    /** Gain and jitter share of a trail. */
    private static final double TRAIL_GAIN = 1.07;
    private static final double TRAIL_SPREAD = 0.03;

    /** Weights of the two phase operands and how fast the phase turns per tick. */
    private static final double LEAD_PHASE = 3.0;
    private static final double LAG_PHASE = 5.0;
    private static final double PHASE_RATE = 0.017;

    /**
     * Derives one row's {@link #COUNT} columns, reading earlier rows for the trails.
     *
     * @param rows the window's rows (index 0 oldest)
     * @param tick which row the derived block is for
     * @param noise the session's jitter stream
     * @return {@link #COUNT} derived values
     */
    public double[] derive(
            final double[][] rows,
            final int tick,
            final JitterStream noise) {
        // Output layout: columns 0 to 9 are blends, 10 to 19 are trails, and 20 to 29 are phases.
        final double[] row = rows[tick];
        final double[] out = new double[COUNT];
        // Each blend and each trail takes one jitter draw, and phases take none. A row therefore
        // uses twenty draws in this fixed order, and reordering the loops changes every later
        // value.
        for (int i = 0; i < BLENDS; i++) {
            out[i] = blend(row, i, noise.draw());
        }
        for (int i = BLENDS; i < BLENDS + TRAILS; i++) {
            // Columns 10 to 19 look back 3, 4, 1, 2, 3, 4, 1, 2, 3, 4 rows, so the lookback never
            // exceeds four.
            final int back = 1 + i % 4;
            // Early rows without enough history read from the current row instead. At tick 0,
            // every trail does this.
            final double[] source = tick - back >= 0 ? rows[tick - back] : row;
            out[i] = trail(source, i, noise.draw());
        }
        for (int i = BLENDS + TRAILS; i < COUNT; i++) {
            out[i] = phase(row, i, tick);
        }
        return out;
    }

    /**
     * The phase column: the fraction of the turn, mapped onto {@code [-1, 1)}.
     * {@code Math.floor} keeps the fraction non-negative for negative turns.
     */
    public static double phase(final double[] row, final int index, final int tick) {
        // For column 20 the operands are slots 15 and 49. Every slot index stays below 50, so only
        // features are read, never flags.
        final double a = present(row[(13 * index + 5) % SOURCE_COLUMNS]);
        final double b = present(row[(17 * index + 9) % SOURCE_COLUMNS]);
        final double rotations = (LEAD_PHASE * a + LAG_PHASE * b + tick) * PHASE_RATE;
        // The fraction lies in [0, 1), so doubling it and subtracting one gives a value in [-1,
        // 1).
        return ShortestFloat.asWritten((float) ((rotations - Math.floor(rotations)) * 2.0 - 1.0));
    }

    private static double blend(
            final double[] row,
            final int index,
            final double filler) {
        // For column 0 the operands are slots 3 and 17.
        final double lead = row[(7 * index + 3) % SOURCE_COLUMNS];
        final double lag = row[(11 * index + 17) % SOURCE_COLUMNS];
        return ShortestFloat.asWritten(
                (float) (LEAD_WEIGHT * lead - LAG_WEIGHT * lag
                        + filler * (BLEND_SPREAD * (Math.abs(lead) + 1.0))));
    }

    private static double trail(
            final double[] source,
            final int index,
            final double filler) {
        // For column 10 the source is slot 1, because 5 * 10 + 1 = 51 and 51 modulo 50 is 1.
        final double value = source[(5 * index + 1) % SOURCE_COLUMNS];
        return ShortestFloat.asWritten(
                (float) (TRAIL_GAIN * value + filler * (TRAIL_SPREAD * (Math.abs(value) + 1.0))));
    }

    /** A NaN contributes nothing rather than poisoning the whole column. */
    private static double present(final double value) {
        return Double.isNaN(value) ? 0.0 : value;
    }
}

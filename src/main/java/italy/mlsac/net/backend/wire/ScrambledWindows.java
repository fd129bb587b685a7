package italy.mlsac.net.backend.wire;

/**
 * What each wire row looks like under one session's mapping: the plain values
 * followed by the thirty derived columns, all sent in an order fixed by the seed.
 *
 * <p>Stateful: the jitter stream advances with every row scrambled, so windows
 * must be fed in the order they were sampled.
 */
public final class ScrambledWindows {

    /** Values a scrambled row carries: the plain row plus the derived block. */
    public static final int SLOTS = PlainWindow.WIDTH + DerivedColumns.COUNT;

    /** Values a scrambled wide row carries. */
    public static final int WIDE_SLOTS = PlainWindow.WIDE_WIDTH + DerivedColumns.COUNT;

    /**
     * Row sizes: plain rows give 64 + 30 = 94 slots, and wide rows give 72 + 30 = 102.
     */
    private final int plainWidth;
    private final SlotOrder order;
    private final JitterStream jitter;
    private final DerivedColumns derived = new DerivedColumns();

    public ScrambledWindows(final WireSeed seed) {
        this(seed, PlainWindow.WIDTH);
    }

    /**
     * @param plainWidth the values each plain row arrives with —
     *                   {@link PlainWindow#WIDTH} or {@link PlainWindow#WIDE_WIDTH}
     */
    public ScrambledWindows(final WireSeed seed, final int plainWidth) {
        this.plainWidth = plainWidth;
        // The slot order depends only on the seed and the width. It stays fixed for the session
        // while the jitter stream keeps advancing.
        this.order = SlotOrder.shuffled(seed, plainWidth + DerivedColumns.COUNT);
        this.jitter = new JitterStream(seed);
    }

    /** Values a scrambled row carries — {@link #SLOTS} or {@link #WIDE_SLOTS}. */
    public int slots() {
        return this.order.width();
    }

    /**
     * Scrambles a whole window into the rows the server reads.
     *
     * @param window the plain rows, in sampling order, {@link #plainWidth} values wide
     * @return the rows to send, in the same order
     * @throws IllegalArgumentException when the window's width is not this session's
     */
    public synchronized double[][] scramble(final PlainWindow window) {
        // The method is synchronized so one window's 1200 draws (60 rows × 20) never interleave
        // with another call's. The width check comes first, so a rejected window uses no draws.
        if (window.width() != this.plainWidth) {
            throw new IllegalArgumentException(
                    "window rows hold " + window.width() + " values, this session sends "
                            + this.plainWidth);
        }
        // A private copy, so every derived block is computed over the same unchanged plain rows.
        final double[][] rows = window.rows();
        final double[][] sent = new double[rows.length][];
        // Rows are scrambled oldest first, the order that the trail lookback and the jitter stream
        // expect.
        for (int t = 0; t < rows.length; t++) {
            sent[t] = this.scrambleRow(rows, t);
        }
        return sent;
    }

    /**
     * One row: plain values, then the derived block built over the plain rows (a
     * trail looks back up to four rows), then the seeded arrangement.
     */
    private double[] scrambleRow(final double[][] rows, final int t) {
        final double[] row = new double[this.order.width()];
        System.arraycopy(rows[t], 0, row, 0, this.plainWidth);
        // The derived block reads the plain rows, never earlier scrambled output, so trails look
        // back at plain values.
        final double[] block = this.derived.derive(rows, t, this.jitter);
        System.arraycopy(block, 0, row, this.plainWidth, DerivedColumns.COUNT);
        // The arrangement is applied last, over all 94 or 102 values.
        return this.order.arrange(row);
    }
}

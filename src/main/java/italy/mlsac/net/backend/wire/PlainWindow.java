package italy.mlsac.net.backend.wire;

import java.util.Optional;

/**
 * A finished window of plain rows — what a wire protocol transforms into wire
 * rows.
 *
 * <p>A snapshot, not a live view: the rows are copied in and copied out.
 */
public final class PlainWindow {

    /** Rows a window holds. */
    public static final int TICKS = 60;

    /** Values every row holds — the features, then the flags. */
    public static final int FEATURES = 50;
    public static final int FLAGS = 14;
    public static final int WIDTH = FEATURES + FLAGS;

    /** The wider row shape (layout 6): four more features and four more flags after the flags. */
    public static final int WIDE_WIDTH = WIDTH + 8;

    private final double[][] rows;

    /**
     * Wraps a snapshot of rows.
     *
     * @param rows {@link #TICKS} rows of {@link #WIDTH} or {@link #WIDE_WIDTH}
     *             plain values each, every row the same width
     * @throws IllegalArgumentException when the shape is off
     */
    public PlainWindow(final double[][] rows) {
        if (rows.length != TICKS) {
            throw new IllegalArgumentException(
                    "a window holds " + TICKS + " rows, not " + rows.length);
        }
        // rows holds exactly 60 entries at this point, so rows[0] exists. Its length sets the
        // width every other row must match.
        final int width = rows[0].length;
        if (width != WIDTH && width != WIDE_WIDTH) {
            throw new IllegalArgumentException(
                    "a plain row holds " + WIDTH + " or " + WIDE_WIDTH + " values, not " + width);
        }
        // Each row is cloned, so later writes to the caller's arrays cannot reach the snapshot.
        final double[][] copy = new double[TICKS][];
        for (int t = 0; t < TICKS; t++) {
            if (rows[t].length != width) {
                throw new IllegalArgumentException(
                        "row " + t + " holds " + rows[t].length + " values, not " + width);
            }
            copy[t] = rows[t].clone();
        }
        this.rows = copy;
    }

    /**
     * Reads the plain rows back out of a built payload. A payload that does not
     * read yields empty.
     */
    public static Optional<PlainWindow> fromUltraPayload(final byte[] ultraPayload) {
        // Reading at plain width accepts both plain and wide payloads.
        return fromUltraPayload(ultraPayload, WIDTH);
    }

    /**
     * {@link #fromUltraPayload(byte[])} reading rows {@code width} values wide;
     * asking for wide rows from a payload that is not wide yields empty.
     */
    public static Optional<PlainWindow> fromUltraPayload(final byte[] ultraPayload, final int width) {
        return UltraPayload.read(ultraPayload)
                .filter(read -> width == WIDTH || read.wide())
                .map(read -> new PlainWindow(read.plainRows(width)));
    }

    /** The width every row holds: {@link #WIDTH} or {@link #WIDE_WIDTH}. */
    public int width() {
        // The constructor has checked that every row shares this length.
        return this.rows[0].length;
    }

    /** The rows, as defensive copies — the snapshot is immutable. */
    public double[][] rows() {
        // Each call builds a fresh 60-row copy, so callers may change the result freely.
        final double[][] copy = new double[TICKS][];
        for (int t = 0; t < TICKS; t++) {
            copy[t] = this.rows[t].clone();
        }
        return copy;
    }
}

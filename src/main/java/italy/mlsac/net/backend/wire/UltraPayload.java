package italy.mlsac.net.backend.wire;

import italy.mlsac.net.backend.request.WindowSubmission;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Optional;

/**
 * A self-describing window payload, decoded from its byte layout. Layout 4 carries 50 features and
 * 14 flags per row; layout 6 carries 54 features and 18 flags.
 *
 * <p>{@link #narrowed(WindowSubmission)} turns a layout-6 window into a layout-4 one and passes any
 * other window through untouched.
 */
public final class UltraPayload {

    /** Rows per window. */
    public static final int TICKS = 60;

    /** Layout 4: 50 features and 14 flags per row. */
    public static final int NARROW_FEATURES = 50;
    public static final int NARROW_FLAGS = 14;

    /** Layout 6: those plus 4 features and 4 flags. */
    public static final int WIDE_FEATURES = 54;
    public static final int WIDE_FLAGS = 18;

    /** Values per plain row, without and with the extra block. */
    public static final int NARROW_WIDTH = 64;
    public static final int WIDE_WIDTH = 72;

    /** The big-endian int32 that opens every payload. */
    private static final int MAGIC = 0x4D4C5355;
    private static final int NARROW_LAYOUT = 4;
    private static final int WIDE_LAYOUT = 6;

    /** The fixed head: magic, layout, ticks, features, flags, four int32s. */
    private static final int HEADER_BYTES = 20;

    private final ByteBuffer body;
    private final int features;
    private final int flags;

    private UltraPayload(ByteBuffer body, int features, int flags) {
        this.body = body;
        this.features = features;
        this.flags = flags;
    }

    /**
     * Reads a window's bytes. Empty when the bytes are not a payload of a known layout.
     *
     * @param payload the shared window as the connection received it
     */
    public static Optional<UltraPayload> read(byte[] payload) {
        // Checked first so the five header reads below cannot run past the end of a short array.
        if (payload.length < HEADER_BYTES) {
            return Optional.empty();
        }
        ByteBuffer reader = ByteBuffer.wrap(payload).order(ByteOrder.BIG_ENDIAN);
        if (reader.getInt() != MAGIC) {
            return Optional.empty();
        }
        int layout = reader.getInt();
        int ticks = reader.getInt();
        int features = reader.getInt();
        int flags = reader.getInt();
        // A layout number is accepted only with its own feature and flag counts, so mixed headers
        // are rejected.
        boolean narrowLayout = layout == NARROW_LAYOUT && features == NARROW_FEATURES && flags == NARROW_FLAGS;
        boolean wideLayout = layout == WIDE_LAYOUT && features == WIDE_FEATURES && flags == WIDE_FLAGS;
        if (ticks != TICKS || (!narrowLayout && !wideLayout)) {
            return Optional.empty();
        }
        // Layout 4 gives 60 × 64 × 4 = 15360 body bytes (15380 in all); layout 6 gives 60 × 72 × 4
        // = 17280 (17300 in all).
        int bodyBytes = TICKS * (features + flags) * Float.BYTES;
        // The length must match exactly, so trailing bytes also make the payload unreadable.
        if (payload.length != HEADER_BYTES + bodyBytes) {
            return Optional.empty();
        }
        // The reader's position no longer matters: every later read uses an absolute offset from
        // the start of the array.
        return Optional.of(new UltraPayload(reader, features, flags));
    }

    /**
     * The submission with a layout-6 window re-serialised at layout 4; any other submission is
     * returned as it is.
     */
    public static WindowSubmission narrowed(WindowSubmission submission) {
        // Unreadable and layout-4 windows come back as the very same submission.
        Optional<UltraPayload> payload = read(submission.sharedWindow()).filter(UltraPayload::wide);
        if (payload.isEmpty()) {
            return submission;
        }
        return WindowSubmission.handedOver(submission.player(), submission.playerNick(), payload.get().layoutFour());
    }

    /** Whether the rows carry the extra 8-column block. */
    public boolean wide() {
        return features == WIDE_FEATURES;
    }

    /** The payload re-serialised at layout 4. */
    public byte[] layoutFour() {
        // 50 features and 14 flags per row: 60 × 64 × 4 = 15360 bytes after the head.
        int rowBytes = (NARROW_FEATURES + NARROW_FLAGS) * Float.BYTES * TICKS;
        ByteBuffer out = ByteBuffer.allocate(HEADER_BYTES + rowBytes).order(ByteOrder.BIG_ENDIAN);
        out.putInt(MAGIC).putInt(NARROW_LAYOUT).putInt(TICKS).putInt(NARROW_FEATURES).putInt(NARROW_FLAGS);
        for (int t = 0; t < TICKS; t++) {
            for (int f = 0; f < NARROW_FEATURES; f++) {
                // Copied as int bits, so each float, NaN included, keeps its exact encoding.
                out.putInt(body.getInt(featureAt(t, f)));
            }
        }
        // Flags follow all features, as in the source. Offsets use the source's own counts, so
        // features 50–53 and flags 14–17 of a wide row are skipped.
        for (int t = 0; t < TICKS; t++) {
            for (int c = 0; c < NARROW_FLAGS; c++) {
                out.putInt(body.getInt(flagAt(t, c)));
            }
        }
        return out.array();
    }

    /**
     * The window as flat rows, each cell read through {@link ShortestFloat#asWritten}. Each row holds
     * {@link #NARROW_WIDTH} values, or {@link #WIDE_WIDTH} when the extra block is wanted.
     */
    public double[][] plainRows(int width) {
        // A width of 64 suits either layout; 72 is accepted only for a wide window.
        if (width != NARROW_WIDTH && (width != WIDE_WIDTH || !wide())) {
            throw new IllegalArgumentException(
                    "a layout " + (wide() ? WIDE_LAYOUT : NARROW_LAYOUT) + " window has no plain rows of " + width + " values");
        }
        double[][] rows = new double[TICKS][width];
        for (int t = 0; t < TICKS; t++) {
            double[] row = rows[t];
            for (int f = 0; f < NARROW_FEATURES; f++) {
                row[f] = written(featureAt(t, f));
            }
            for (int c = 0; c < NARROW_FLAGS; c++) {
                row[NARROW_FEATURES + c] = written(flagAt(t, c));
            }
            // The extra block follows the narrow row: features 50–53 at 64–67, then flags 14–17 at
            // 68–71.
            if (width == WIDE_WIDTH) {
                for (int f = 0; f < WIDE_FEATURES - NARROW_FEATURES; f++) {
                    row[NARROW_WIDTH + f] = written(featureAt(t, NARROW_FEATURES + f));
                }
                for (int c = 0; c < WIDE_FLAGS - NARROW_FLAGS; c++) {
                    row[NARROW_WIDTH + WIDE_FEATURES - NARROW_FEATURES + c] = written(flagAt(t, NARROW_FLAGS + c));
                }
            }
        }
        return rows;
    }

    private double written(int offset) {
        return ShortestFloat.asWritten(body.getFloat(offset));
    }

    private int featureAt(int tick, int feature) {
        // All feature rows come first. For example, in layout 6, tick 2 and feature 3 sit at 20 +
        // 4 × (2 × 54 + 3) = 464.
        return HEADER_BYTES + Float.BYTES * (tick * features + feature);
    }

    private int flagAt(int tick, int category) {
        // Flags start after the whole feature block. For example, in layout 4, tick 0 and flag 0
        // sit at 20 + 4 × 3000 = 12020.
        return HEADER_BYTES + Float.BYTES * (TICKS * features + tick * flags + category);
    }
}

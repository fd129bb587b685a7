/*
 * Builds and reads a big-endian layout: the four ASCII bytes MLSU, then four ints (version number,
 * row count, feature count, flag count), then every feature float row by row, then every flag
 * float row by row. header reads only that preamble back, and recognises checks only the magic.
 */
package italy.mlsac.net.pipeline.ultra;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/** Encodes and inspects {@code MLSU} window payloads. */
public final class MlsuWire {

    /**
     * Four magic bytes plus four 4-byte ints gives 20.
     */
    public static final int PREAMBLE_SIZE = 20;
    public static final int MAXIMUM_BYTES = 262_144;
    private static final byte[] MAGIC = "MLSU".getBytes(StandardCharsets.US_ASCII);

    private MlsuWire() {
    }

    public static byte[] encode(WireVersion version, WindowMatrix matrix) {
        int width = matrix.length();
        // The buffer size comes from the version; if rows hold more floats than byteLength allows,
        // put throws BufferOverflowException.
        ByteBuffer buffer = ByteBuffer.allocate(version.byteLength(width)).order(ByteOrder.BIG_ENDIAN);
        // The matrix length is written as the sequence length that header later reports.
        buffer.put(MAGIC).putInt(version.number()).putInt(width)
                .putInt(version.featureCount()).putInt(version.flagCount());
        for (float[] row : matrix.features()) {
            // A row of the wrong width throws IllegalArgumentException partway through, so no
            // partial payload is ever returned.
            requireWidth(row, version.featureCount());
            for (float value : row) {
                buffer.putFloat(value);
            }
        }
        for (float[] row : matrix.flags()) {
            requireWidth(row, version.flagCount());
            for (float value : row) {
                buffer.putFloat(value);
            }
        }
        return buffer.array();
    }

    public static MlsuHeader header(byte[] payload) {
        // Anything shorter than the 20-byte preamble is rejected before any read, so the four
        // getInt calls cannot underflow.
        if (payload.length < PREAMBLE_SIZE) {
            throw new IllegalArgumentException("payload shorter than the MLSU header");
        }
        ByteBuffer buffer = ByteBuffer.wrap(payload).order(ByteOrder.BIG_ENDIAN);
        byte[] magic = new byte[MAGIC.length];
        buffer.get(magic);
        if (!Arrays.equals(magic, MAGIC)) {
            throw new IllegalArgumentException("payload is not MLSU");
        }
        // The ints are read in written order; totalLength is the real array length, not a stored
        // field.
        return new MlsuHeader(buffer.getInt(), buffer.getInt(), buffer.getInt(), buffer.getInt(), payload.length);
    }

    /**
     * Unlike header, this needs only four bytes, so a payload can pass here and still fail header
     * for being shorter than 20.
     */
    public static boolean recognises(byte[] payload) {
        return payload.length >= MAGIC.length
                && payload[0] == MAGIC[0] && payload[1] == MAGIC[1]
                && payload[2] == MAGIC[2] && payload[3] == MAGIC[3];
    }

    private static void requireWidth(float[] row, int width) {
        if (row.length != width) {
            throw new IllegalArgumentException("row width " + row.length + " does not match " + width);
        }
    }

    public record MlsuHeader(int version, int sequenceLength, int featureCount,
                             int flagCount, int totalLength) {
    }
}

package italy.mlsac.net.backend.wire;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.zip.GZIPOutputStream;

/**
 * Gzip-compresses a request body in memory.
 */
public final class GzipBody {

    private GzipBody() {
    }

    /**
     * Compresses a body.
     *
     * @param json the body bytes
     * @return the gzip stream of those bytes
     */
    public static byte[] compress(final byte[] json) {
        // The initial capacity is only a size guess; the buffer grows as needed.
        final ByteArrayOutputStream out = new ByteArrayOutputStream(64 + json.length / 2);
        try (GZIPOutputStream gzip =
                     new GZIPOutputStream(out)) {
            gzip.write(json);
        } catch (IOException impossible) {
            throw new UncheckedIOException("gzip into memory failed", impossible);
        }
        // The bytes are read only after the try block closes the stream. Closing writes the gzip
        // trailer, so reading inside the block would give a truncated stream.
        return out.toByteArray();
    }
}

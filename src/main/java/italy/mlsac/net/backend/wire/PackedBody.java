package italy.mlsac.net.backend.wire;

import italy.mlsac.net.backend.http.HttpHeader;

import java.util.ArrayList;
import java.util.List;

/**
 * A request body after the decision whether to gzip it, with the headers that
 * match that decision.
 *
 * <p>{@code Content-Encoding: gzip} is added only when the bytes really are
 * gzipped, so the header and the bytes never disagree.
 *
 * <p>A body smaller than {@link #SMALLEST_WORTH_PACKING} bytes is carried as-is.
 */
public record PackedBody(byte[] bytes, List<HttpHeader> headers, boolean packed) {

    public static final int SMALLEST_WORTH_PACKING = 1024;
    public static final HttpHeader GZIP = new HttpHeader("Content-Encoding", "gzip");

    /**
     * Gzips a body when that is worth it, or carries it as-is.
     */
    public static PackedBody of(final byte[] json, final List<HttpHeader> headers) {
        // Any Content-Encoding header blocks gzipping, not only a gzip one, and the name is
        // matched case-insensitively. A 1023-byte body is never compressed; a 1024-byte body is
        // tried.
        final boolean worth = json.length >= SMALLEST_WORTH_PACKING && !alreadyEncoded(headers);
        final byte[] bytes = worth ? GzipBody.compress(json) : json;
        // Never ship a gzip stream that is not smaller than what it replaced.
        if (worth && bytes.length < json.length) {
            // The caller's list is never modified; the gzip header is appended last to a new list.
            final List<HttpHeader> withEncoding = new ArrayList<>(headers.size() + 1);
            withEncoding.addAll(headers);
            withEncoding.add(GZIP);
            return new PackedBody(bytes, withEncoding, true);
        }
        return new PackedBody(json, headers, false);
    }

    // A body that already carries a Content-Encoding header is left as it is.
    private static boolean alreadyEncoded(final List<HttpHeader> headers) {
        for (final HttpHeader header : headers) {
            if (header.name().equalsIgnoreCase(GZIP.name())) {
                return true;
            }
        }
        return false;
    }
}

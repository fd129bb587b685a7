package italy.mlsac.net.backend.http;

import java.nio.charset.StandardCharsets;

/**
 * What the backend answered, fully read.
 *
 * @param status HTTP status code
 * @param contentType {@code Content-Type} header, empty if absent
 * @param body response bytes, already read and bounded
 * @param headerMillis wall time from sending until the response headers arrived
 */
public record HttpReply(int status, String contentType, byte[] body, long headerMillis) {

    public HttpReply {
        // A missing header becomes an empty string, so callers never need to test for null.
        contentType = contentType == null ? "" : contentType;
        body = body == null ? new byte[0] : body.clone();
    }

    /** A JSON reply built locally rather than received. */
    public static HttpReply of(int status, String body) {
        // headerMillis is 0 because nothing went over the network.
        return new HttpReply(status, "application/json", body.getBytes(StandardCharsets.UTF_8), 0);
    }

    /** @return defensive copy of the response bytes. */
    public byte[] body() {
        return body.clone();
    }

    /** @return the body decoded as UTF-8. */
    public String text() {
        return new String(body, StandardCharsets.UTF_8);
    }

    /** @return true for a 2xx answer. */
    public boolean success() {
        // Only 200 to 299 count as success. 1xx and 3xx are treated like errors.
        return status >= 200 && status < 300;
    }
}

package italy.mlsac.net.backend.http;

import java.net.URI;
import java.time.Duration;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

/**
 * A fully-resolved outgoing request: absolute URI, explicit headers, exact body bytes.
 *
 * @param method verb
 * @param uri absolute URI
 * @param headers additional headers beyond {@code contentType}
 * @param contentType sent as {@code Content-Type} when present
 * @param body the exact request bytes; copied on construction and on access
 * @param readTimeout budget for receiving the response
 * @param maxResponseBytes cap on response bytes read into memory; excess is dropped
 */
public record HttpCall(
        HttpMethod method,
        URI uri,
        List<HttpHeader> headers,
        Optional<String> contentType,
        byte[] body,
        Duration readTimeout,
        int maxResponseBytes
) {

    public static final String JSON_UTF8 = "application/json; charset=utf-8";

    public HttpCall {
        Objects.requireNonNull(method, "method");
        Objects.requireNonNull(uri, "uri");
        // List.copyOf rejects a null list or null elements, and detaches the headers from the
        // caller's list.
        headers = List.copyOf(headers);
        Objects.requireNonNull(contentType, "contentType");
        // A null body becomes empty. The clone keeps later writes to the caller's array out of
        // this request.
        body = body == null ? new byte[0] : body.clone();
        Objects.requireNonNull(readTimeout, "readTimeout");
    }

    /**
     * POST with a JSON body.
     *
     * @param uri absolute URI
     * @param headers request headers
     * @param body exact bytes
     * @param readTimeout response budget
     * @return the request value
     */
    public static HttpCall postJson(URI uri, List<HttpHeader> headers, byte[] body, Duration readTimeout) {
        // Integer.MAX_VALUE makes the read run to the end of the response, so POST replies are
        // effectively uncapped.
        return new HttpCall(HttpMethod.POST, uri, headers, Optional.of(JSON_UTF8), body, readTimeout, Integer.MAX_VALUE);
    }

    /**
     * GET. Emits no {@code Content-Type}.
     *
     * @param uri absolute URI
     * @param headers request headers
     * @param readTimeout response budget
     * @param maxResponseBytes response byte cap
     * @return the request value
     */
    public static HttpCall get(URI uri, List<HttpHeader> headers, Duration readTimeout, int maxResponseBytes) {
        // A negative cap is not rejected here. Reading the body throws on it later, and the reply
        // fails as OTHER.
        return new HttpCall(HttpMethod.GET, uri, headers, Optional.empty(), new byte[0], readTimeout, maxResponseBytes);
    }

    /** @return defensive copy of the request body. */
    public byte[] body() {
        // The clone keeps callers from writing into the stored array.
        return body.clone();
    }
}

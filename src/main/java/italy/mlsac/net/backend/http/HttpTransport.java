package italy.mlsac.net.backend.http;

import java.util.concurrent.CompletableFuture;

/**
 * Vendor-neutral HTTP.
 */
public interface HttpTransport {

    /**
     * Sends one request and completes with the full response.
     *
     * @param call the request to send
     * @return the eventual response, or a {@link TransportFailure}
     */
    CompletableFuture<HttpReply> send(HttpCall call);

    /**
     * Cancels every request that has not completed yet.
     */
    void cancelInFlight();
}

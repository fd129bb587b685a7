package italy.mlsac.net.preset;

import italy.mlsac.net.backend.BackendAddress;
import italy.mlsac.net.backend.Endpoint;
import italy.mlsac.net.backend.http.HttpCall;
import italy.mlsac.net.backend.http.HttpTransport;
import italy.mlsac.net.backend.http.TransportFailure;
import italy.mlsac.net.backend.request.BackendHeaders;
import italy.mlsac.net.config.core.PresetSelection;

import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.CompletableFuture;
import java.util.function.Supplier;

/**
 * The preset download: the API key travels in the headers, the preset name
 * rides the query. When the preferred endpoint cannot be reached, the other
 * one is tried once.
 */
public final class PresetFetcher {

    /** The most the call reads of the reply body. */
    public static final int MAX_BODY_BYTES = 256 * 1024;

    private static final Duration READ_TIMEOUT = Duration.ofSeconds(10);
    private static final String PATH = "/api/v1/plugin/config";

    private final HttpTransport transport;
    private final BackendAddress address;
    private final Supplier<Endpoint> preferred;
    private final PresetAnswerReader reader = new PresetAnswerReader();

    /** Against a single endpoint. */
    public PresetFetcher(HttpTransport transport, String primaryBase) {
        // The supplier always names the primary, so every fetch starts there.
        this(transport, BackendAddress.of(primaryBase, ""), () -> Endpoint.PRIMARY);
    }

    /**
     * Against an address with a reserve, preferring whatever endpoint the
     * supplier names.
     */
    public PresetFetcher(HttpTransport transport, BackendAddress address, Supplier<Endpoint> preferred) {
        this.transport = transport;
        this.address = address;
        this.preferred = preferred;
    }

    public URI uri(PresetSelection selection) {
        return uri(Endpoint.PRIMARY, selection);
    }

    /**
     * The download URI against a specific endpoint. The preset name is
     * percent-encoded as a query value.
     */
    public URI uri(Endpoint endpoint, PresetSelection selection) {
        // Without a query name the URI has no query at all. URLEncoder uses form encoding, so "my
        // preset" becomes "?preset=my+preset".
        String query = selection.queryName()
                .map(name -> "?preset=" + URLEncoder.encode(name, StandardCharsets.UTF_8))
                .orElse("");
        return URI.create(address.base(endpoint) + PATH + query);
    }

    /**
     * One download, preferred endpoint first. The other endpoint is tried
     * only if the first call never reached a server and a distinct reserve
     * exists.
     */
    public CompletableFuture<PresetAnswer> fetch(PresetSelection selection, String accessKey) {
        Endpoint first = preferred.get();
        return fetchFrom(first, selection, accessKey).thenCompose(attempt -> {
            // Any reply counts as reaching the server, whatever its status. A 401 or a 404 is
            // therefore never retried on the other endpoint; only an unreachable first endpoint
            // is.
            if (attempt.reachedServer() || !address.reserveDistinct()) {
                return CompletableFuture.completedFuture(attempt.answer());
            }
            // There is exactly one retry, on the endpoint that was not preferred. Its verdict is
            // final even if it also fails.
            Endpoint other = first == Endpoint.RESERVE ? Endpoint.PRIMARY : Endpoint.RESERVE;
            return fetchFrom(other, selection, accessKey).thenApply(Attempt::answer);
        });
    }

    private CompletableFuture<Attempt> fetchFrom(
            Endpoint endpoint, PresetSelection selection, String accessKey) {
        // The access key is passed on every call, so a changed key takes effect on the next fetch.
        BackendHeaders headers = new BackendHeaders("", accessKey);
        HttpCall call = HttpCall.get(
                uri(endpoint, selection), headers.presetFetch(), READ_TIMEOUT, MAX_BODY_BYTES);
        // Transport errors become a Failed answer instead of an exceptional completion.
        // reachedServer stays true unless the failure kind is unreachable, and only that case
        // allows the retry.
        return transport.send(call).handle((reply, error) -> {
            if (error == null) {
                return new Attempt(reader.read(reply), true);
            }
            TransportFailure failure = TransportFailure.of(error);
            return new Attempt(
                    new PresetAnswer.Failed("transport: " + failure.kind(), false),
                    !failure.kind().unreachable());
        });
    }

    /** The verdict of one endpoint, with whether the server saw the call. */
    private record Attempt(PresetAnswer answer, boolean reachedServer) {
    }
}

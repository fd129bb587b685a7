/*
 * Bundles the collaborators that the session package's classes share, and builds their POST calls.
 * A post starts from the header set with or without the API key, adds the headers that come with
 * the packed body, resolves the URI for the chosen endpoint and path, and sends it through the
 * transport with the fixed read timeout.
 */
package italy.mlsac.net.backend.session;

import italy.mlsac.net.backend.BackendAddress;
import italy.mlsac.net.backend.Endpoint;
import italy.mlsac.net.backend.http.HttpCall;
import italy.mlsac.net.backend.http.HttpHeader;
import italy.mlsac.net.backend.http.HttpReply;
import italy.mlsac.net.backend.http.HttpTransport;
import italy.mlsac.net.backend.request.BackendBodies;
import italy.mlsac.net.backend.request.BackendHeaders;
import italy.mlsac.net.backend.request.RequestIdentity;
import italy.mlsac.net.backend.wire.PackedBody;
import italy.mlsac.net.clock.Clock;
import italy.mlsac.net.clock.RandomSource;
import italy.mlsac.net.schedule.TaskScheduler;
import italy.mlsac.net.telemetry.ClientDistribution;
import italy.mlsac.net.telemetry.ServerEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import java.util.function.IntSupplier;
import java.util.function.Supplier;

/** The engine's collaborators and request-shaping helpers, shared by the parts of the package. */
public record BackendContext(
        BackendAddress address,
        RequestIdentity identity,
        BackendHeaders headers,
        BackendBodies bodies,
        HttpTransport transport,
        TaskScheduler scheduler,
        Clock clock,
        RandomSource random,
        BackendConsole console,
        IntSupplier connectedPlayers,
        ReplyInspector replies,
        String accessKey,
        ServerEnvironment environment,
        Supplier<ClientDistribution> clients,
        Executor encoder) {

    /** The read timeout of every call. */
    public static final Duration READ_TIMEOUT = Duration.ofSeconds(30);

    /** Runs one POST on {@code endpoint}'s {@code path} and hands back its raw reply. */
    public CompletableFuture<HttpReply> post(
            Endpoint endpoint, String path, boolean withKey, byte[] body) {
        // Passes an empty extra-header list, so both overloads share one packing and header path.
        return post(endpoint, path, withKey, body, List.of());
    }

    /** As {@link #post(Endpoint, String, boolean, byte[])}, with the call's own extra headers too. */
    public CompletableFuture<HttpReply> post(
            Endpoint endpoint, String path, boolean withKey, byte[] body, List<HttpHeader> extraHeaders) {
        // The body and the caller's extra headers are packed together; the call sends the packed
        // bytes, not the raw array.
        PackedBody packed = PackedBody.of(body, extraHeaders);
        // A new list is built, so the appends below leave the list returned by the headers helper
        // untouched.
        List<HttpHeader> sent = new ArrayList<>(withKey ? headers.withKey() : headers.withoutKey());
        // The packed body's headers follow the base headers.
        sent.addAll(packed.headers());
        HttpCall call = HttpCall.postJson(
                address.uri(endpoint, path), sent, packed.bytes(), READ_TIMEOUT);
        // This method neither retries nor checks the status; callers inspect the reply or the
        // failure themselves.
        return transport.send(call);
    }
}

package italy.mlsac.net.backend.http;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.net.ConnectException;
import java.net.UnknownHostException;
import java.net.http.HttpClient;
import java.net.http.HttpConnectTimeoutException;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.net.http.HttpTimeoutException;
import java.nio.channels.UnresolvedAddressException;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.SSLException;

/**
 * {@link HttpTransport} over the JDK client, with its ownership delegated to a
 * {@link ClientProvision}.
 *
 * <p>The future returned to the caller is not the client's: it is settled by this transport,
 * either with the real reply or with a {@link TransportFailure}. Unsettled futures are tracked so
 * {@link #cancelInFlight()} can fail them with kind CANCELLED, which in turn cancels the
 * underlying exchange. The response body is read fully, up to
 * {@link HttpCall#maxResponseBytes()}, before the reply is handed over.
 */
public final class JdkHttpTransport implements HttpTransport {

    private final ClientProvision clients;
    private final Set<CompletableFuture<HttpReply>> unanswered = ConcurrentHashMap.newKeySet();

    public JdkHttpTransport(ClientProvision clients) {
        this.clients = Objects.requireNonNull(clients, "clients");
    }

    @Override
    public CompletableFuture<HttpReply> send(HttpCall call) {
        HttpClient client = clients.acquire();
        // nanoTime is monotonic, so the elapsed time is not skewed by wall-clock changes.
        long started = System.nanoTime();

        // Building or submitting the request can throw; report that as a failed future instead.
        CompletableFuture<HttpResponse<InputStream>> exchange;
        try {
            exchange = client.sendAsync(toRequest(call), HttpResponse.BodyHandlers.ofInputStream());
        } catch (RuntimeException rejected) {
            // This return comes before registration, so cancelInFlight never sees this future.
            clients.release();
            return CompletableFuture.failedFuture(new TransportFailure(FailureKind.OTHER, rejected.toString(), rejected));
        }

        CompletableFuture<HttpReply> reply = new CompletableFuture<>();
        // The future is registered before either callback is attached. If the exchange has already
        // finished, the removal hook below still runs after this add, so no settled reply stays in
        // the set.
        unanswered.add(reply);

        exchange.whenComplete((response, error) -> {
            // The exchange has settled; the client is released before the body is read.
            clients.release();
            if (error != null) {
                reply.completeExceptionally(classify(error));
            } else {
                // Integer division truncates, so 1_999_999 ns gives 1 ms. The max keeps the value
                // at zero or above.
                long headerMillis = Math.max(0, (System.nanoTime() - started) / 1_000_000);
                // The body is read on the thread that completed the exchange, and this read blocks
                // that thread.
                completeWithBody(reply, response, call.maxResponseBytes(), headerMillis);
            }
        });

        reply.whenComplete((result, error) -> {
            // This runs however the reply settles, including a failure from cancelInFlight.
            unanswered.remove(reply);
            // A cancelled or failed reply must not leave the exchange running.
            if (reply.isCancelled() || error != null) {
                // Cancelling an exchange that has already completed has no effect, so this is
                // harmless after an ordinary failure.
                exchange.cancel(true);
            }
        });
        return reply;
    }

    @Override
    public void cancelInFlight() {
        // The concurrent key set tolerates the removal that each completion triggers while this
        // loop is still iterating. Replies that have already settled ignore completeExceptionally.
        for (CompletableFuture<HttpReply> reply : unanswered) {
            reply.completeExceptionally(new TransportFailure(FailureKind.CANCELLED, "Canceled", null));
        }
        unanswered.removeIf(CompletableFuture::isDone);
    }

    private static void completeWithBody(CompletableFuture<HttpReply> reply, HttpResponse<InputStream> response,
                                         int maxBytes, long headerMillis) {
        try (InputStream in = response.body()) {
            // Reading stops at maxBytes, and the rest of the body is discarded when the stream
            // closes. For example, a cap of 65536 on a 100 KB body keeps the first 65536 bytes.
            byte[] body = in.readNBytes(maxBytes);
            // JDK header lookup ignores case.
            String contentType = response.headers().firstValue("Content-Type").orElse("");
            reply.complete(new HttpReply(response.statusCode(), contentType, body, headerMillis));
        } catch (IOException | RuntimeException failure) {
            reply.completeExceptionally(classify(failure));
        }
    }

    private static HttpRequest toRequest(HttpCall call) {
        // When this timeout expires, the call fails with HttpTimeoutException, which is classified
        // as TIMEOUT.
        HttpRequest.Builder builder = HttpRequest.newBuilder(call.uri()).timeout(call.readTimeout());
        for (HttpHeader header : call.headers()) {
            // header() adds and never replaces. A restricted header name throws, and send reports
            // that as OTHER.
            builder.header(header.name(), header.value());
        }
        // Content-Type only when the call carries one.
        call.contentType().ifPresent(type -> builder.header("Content-Type", type));
        if (call.method() == HttpMethod.POST) {
            builder.POST(HttpRequest.BodyPublishers.ofByteArray(call.body()));
        } else {
            builder.GET();
        }
        return builder.build();
    }

    static TransportFailure classify(Throwable error) {
        Throwable cause = error;
        // The loop stops at a CompletionException that has no cause and classifies that wrapper
        // itself.
        while (cause instanceof CompletionException && cause.getCause() != null) {
            cause = cause.getCause();
        }
        // Failures that are already classified keep their kind, such as the CANCELLED that
        // cancelInFlight sets.
        if (cause instanceof TransportFailure failure) {
            return failure;
        }
        FailureKind kind;
        if (cause instanceof CancellationException) {
            kind = FailureKind.CANCELLED;
        } else if (cause instanceof HttpConnectTimeoutException || cause instanceof HttpTimeoutException) {
            kind = FailureKind.TIMEOUT;
        } else if (cause instanceof ConnectException
                || cause instanceof UnknownHostException
                || cause instanceof UnresolvedAddressException
                || cause instanceof SSLException) {
            kind = FailureKind.CONNECT;
        } else if (cause instanceof InterruptedIOException || cause instanceof IOException) {
            kind = FailureKind.IO;
        } else {
            kind = FailureKind.OTHER;
        }
        // The message is only the exception's simple class name.
        return new TransportFailure(kind, cause.getClass().getSimpleName(), cause);
    }
}

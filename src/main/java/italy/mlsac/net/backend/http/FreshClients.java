package italy.mlsac.net.backend.http;

import java.net.http.HttpClient;
import java.time.Duration;
import java.util.concurrent.Executor;

/** Builds a new client per acquire; release is a no-op because nothing outlives the request. */
public final class FreshClients implements ClientProvision {

    private final Duration connectTimeout;
    private final Executor executor;

    public FreshClients(Duration connectTimeout, Executor executor) {
        this.connectTimeout = connectTimeout;
        this.executor = executor;
    }

    @Override
    public HttpClient acquire() {
        // No client outlives one request, so each request starts without any kept-open connection
        // from an earlier one.
        return JdkClients.build(connectTimeout, executor);
    }

    @Override
    public void release() {
        // Nothing to release: each acquire builds its own client.
    }
}

package italy.mlsac.net.backend.http;

import java.net.http.HttpClient;
import java.time.Duration;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Shares one client across overlapping requests and replaces it once it has been idle for
 * {@link #IDLE_RECYCLE_NANOS} with no request in flight.
 *
 * <p>The idle check happens on the next acquire rather than on a timer.
 */
public final class PooledClients implements ClientProvision {

    private static final long IDLE_RECYCLE_NANOS = Duration.ofSeconds(50).toNanos();

    private final Duration connectTimeout;
    private final Executor executor;

    private final AtomicInteger active = new AtomicInteger();
    private HttpClient client;
    private long lastUse;

    public PooledClients(Duration connectTimeout, Executor executor) {
        this.connectTimeout = connectTimeout;
        this.executor = executor;
    }

    @Override
    public synchronized HttpClient acquire() {
        long now = System.nanoTime();
        // A new client is built only when none exists, or when nothing is in flight and 50 s have
        // passed since the last acquire or release. For example, a release at 0 s followed by an
        // acquire at 49 s reuses the client, while one at 50 s replaces it.
        if (client == null || (active.get() == 0 && now - lastUse >= IDLE_RECYCLE_NANOS)) {
            client = JdkClients.build(connectTimeout, executor);
        }
        // Both methods are synchronized, so the count and the timestamp always change together.
        active.incrementAndGet();
        lastUse = now;
        return client;
    }

    @Override
    public synchronized void release() {
        active.decrementAndGet();
        // The idle time is measured from when the last request settled, not from when it started.
        lastUse = System.nanoTime();
    }
}

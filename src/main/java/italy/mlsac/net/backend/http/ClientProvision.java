package italy.mlsac.net.backend.http;

import java.net.http.HttpClient;

/**
 * Lifecycle of the {@link java.net.http.HttpClient} a transport sends through.
 *
 * <ul>
 *   <li>{@link FreshClients}: builds a new client per call.</li>
 *   <li>{@link PooledClients}: keeps one client alive while requests overlap and reuses it.</li>
 * </ul>
 */
public interface ClientProvision {

    /**
     * A client good for one request. Balanced by one {@link #release()} call once the exchange has
     * settled.
     */
    HttpClient acquire();

    /**
     * Signals that a client obtained from {@link #acquire()} is no longer in use.
     */
    void release();
}

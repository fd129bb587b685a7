package italy.mlsac.net.backend;

import italy.mlsac.net.console.LogTopic;
import italy.mlsac.net.console.PluginLog;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Locale;
import java.util.Optional;
import java.util.Set;

/**
 * Test-only backend redirect via {@code -Dmlsac.backend.override}. Only http(s) loopback addresses
 * are accepted; anything else falls back to the production addresses.
 */
public final class LoopbackOverride {

    public static final String PROPERTY = "mlsac.backend.override";

    /**
     * URI.getHost keeps the brackets on an IPv6 literal, so "[::1]" is the form that actually
     * matches.
     */
    private static final Set<String> LOCAL_ADDRESSES = Set.of("127.0.0.1", "localhost", "[::1]", "::1");
    private static final Set<String> SCHEMES = Set.of("http", "https");

    private final Optional<String> requested;

    public LoopbackOverride(String requestedUrl) {
        // A null, empty or whitespace-only value means no override was requested.
        requested = Optional.ofNullable(requestedUrl).map(String::trim).filter(value -> !value.isEmpty());
    }

    public static LoopbackOverride fromSystemProperty() {
        return new LoopbackOverride(System.getProperty(PROPERTY));
    }

    public Optional<String> requested() {
        return requested;
    }

    /**
     * True only when an override was supplied and it names an http(s) loopback origin.
     */
    public boolean accepted() {
        return requested.filter(LoopbackOverride::loopback).isPresent();
    }

    /**
     * The production resolution while no override is in effect, otherwise the loopback origin as
     * the only endpoint.
     */
    public BackendAddress address() {
        // accepted() implies requested is present. The override becomes the only endpoint with no
        // reserve, so RESERVE resolves to it as well.
        return accepted() ? BackendAddress.of(requested.get(), "") : BackendAddress.production();
    }

    /**
     * Resolves the addresses, warning whenever an override was requested, accepted or not.
     */
    public BackendAddress resolve(italy.mlsac.net.console.PluginLog log) {
        // Warns on every call, so repeated resolves repeat the warning.
        requested.ifPresent(raw -> log.warn(italy.mlsac.net.console.LogTopic.BACKEND,
                accepted()
                        ? "TEST MODE: -Dmlsac.backend.override is set, every backend request goes to "
                                + raw + " instead of the production servers"
                        : "-Dmlsac.backend.override=" + raw + " ignored: only http(s) loopback"
                                + " addresses are allowed"));
        return address();
    }

    private static boolean loopback(String candidate) {
        try {
            URI uri = new URI(candidate);
            String scheme = uri.getScheme() == null ? "" : uri.getScheme().toLowerCase(Locale.ROOT);
            String host = uri.getHost() == null ? "" : uri.getHost().toLowerCase(Locale.ROOT);
            return SCHEMES.contains(scheme) && LOCAL_ADDRESSES.contains(host)
                    && uri.getRawUserInfo() == null;
        } catch (URISyntaxException invalid) {
            // A malformed URI is not loopback, so it falls back to production.
            return false;
        }
    }
}

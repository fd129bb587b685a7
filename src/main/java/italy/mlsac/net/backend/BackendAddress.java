/*
 * Normalises configured endpoint strings and builds request URIs under the /api/v1/ root. of()
 * trims both inputs and strips their trailing slashes. It keeps the reserve only when it is
 * non-empty and differs from the primary. For RESERVE, base() falls back to the primary when no
 * reserve was kept.
 */
package italy.mlsac.net.backend;

import java.net.URI;
import java.util.Locale;
import java.util.Objects;
import java.util.Optional;

/**
 * The resolved backend endpoints. {@code reserve} is empty when the reserve value is blank or equals
 * the primary one.
 */
public record BackendAddress(String primary, Optional<String> reserve) {

    public static final String PRODUCTION_PRIMARY = "https://api.service.example";
    public static final String PRODUCTION_RESERVE = "https://reserve.service.example";

    private static final String API_ROOT = "/api/v1/";

    public BackendAddress {
        Objects.requireNonNull(primary, "primary");
        Objects.requireNonNull(reserve, "reserve");
    }

    /**
     * The production resolution: both production endpoints.
     */
    public static BackendAddress production() {
        return of(PRODUCTION_PRIMARY, PRODUCTION_RESERVE);
    }

    public static BackendAddress of(String primary, String reserve) {
        String primaryUrl = normalise(primary);
        String reserveUrl = normalise(reserve);
        boolean distinct = !reserveUrl.isEmpty() && !reserveUrl.equals(primaryUrl);
        return new BackendAddress(primaryUrl, distinct ? Optional.of(reserveUrl) : Optional.empty());
    }

    public String base(Endpoint endpoint) {
        return endpoint == Endpoint.RESERVE ? reserve.orElse(primary) : primary;
    }

    public URI uri(Endpoint endpoint, String path) {
        return URI.create(base(endpoint) + API_ROOT + path);
    }

    public boolean reserveDistinct() {
        return reserve.isPresent();
    }

    /**
     * True for a non-loopback http primary.
     */
    public boolean plaintextRemote() {
        String lower = primary.toLowerCase(Locale.ROOT);
        // Lowercasing makes the check case-insensitive; https or any other scheme yields false.
        return lower.startsWith("http://") && !lower.contains("localhost") && !lower.contains("127.0.0.1");
    }

    private static String normalise(String raw) {
        // A null input becomes "", which of() treats as an absent reserve.
        String trimmed = raw == null ? "" : raw.trim();
        while (trimmed.endsWith("/")) {
            trimmed = trimmed.substring(0, trimmed.length() - 1);
        }
        return trimmed;
    }
}

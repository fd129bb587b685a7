package italy.mlsac.net.telemetry;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An anonymised snapshot of who is connecting right now, split along two
 * dimensions: the protocol version they speak and the client brand they
 * announce.
 *
 * <p>Maps are insertion-ordered and unmodifiable.
 */
public record ClientDistribution(
        Map<String, Integer> protocols,
        Map<String, Integer> brands) {

    /**
     * ClientCensus publishes this before its first sample and after stop.
     */
    public static final ClientDistribution EMPTY = new ClientDistribution(Map.of(), Map.of());

    public ClientDistribution {
        // LinkedHashMap keeps the caller's order, and copying keeps later changes to the caller's
        // map out of the snapshot.
        protocols = Collections.unmodifiableMap(new LinkedHashMap<>(protocols));
        brands = Collections.unmodifiableMap(new LinkedHashMap<>(brands));
    }

    /** Whether this snapshot holds no entries in either dimension. */
    public boolean empty() {
        return protocols.isEmpty() && brands.isEmpty();
    }
}

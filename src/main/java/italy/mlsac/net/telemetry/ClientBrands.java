package italy.mlsac.net.telemetry;

import java.util.Optional;
import java.util.UUID;

/** Platform-specific client-brand lookup for a live player. */
public interface ClientBrands {

    /** A source that never knows. */
    ClientBrands NONE = player -> Optional.empty();

    /** The player's client brand, or empty while unknown. */
    Optional<String> brand(UUID player);
}

package italy.mlsac.net.profile;

import java.util.Optional;
import java.util.OptionalInt;
import java.util.UUID;

/**
 * The player facts behind {@code /mlsac profile}: one seam over the live module caches and config
 * so the subcommand never reads the server.
 */
public interface ProfileFacts {
    /** The player's sensitivity as a rounded percentage once the model has read it, else empty. */
    OptionalInt sensitivityPercent(UUID player);

    /** The player's resolved client version once known, else empty. */
    Optional<String> clientVersion(UUID player);

    /** The live high-probability buffer count for the player. */
    int highProbabilityCount(UUID player);
}

package italy.mlsac.net.suppression.server.bukkit.cadence;

import java.util.Optional;
import java.util.UUID;

/**
 * Resolves a suspect by UUID to their {@link LagSubject}, or nothing when they no longer have one.
 */
@FunctionalInterface
public interface LagSubjects {

    /**
     * Empty makes LagCadence drop the player from its roster.
     */
    Optional<LagSubject> subjectOf(UUID player);
}

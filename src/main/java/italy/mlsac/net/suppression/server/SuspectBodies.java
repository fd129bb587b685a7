package italy.mlsac.net.suppression.server;

import java.util.Optional;
import java.util.UUID;

/** Portable access to one online suspect's body. */
@FunctionalInterface
public interface SuspectBodies {

    /** The suspect's body, or empty when there is none. */
    Optional<SuspectBody> bodyOf(UUID suspectId);
}

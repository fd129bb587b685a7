package italy.mlsac.net.suppression.trick;

import java.util.UUID;

/** Notified of every launch. */
@FunctionalInterface
public interface LaunchObserver {
    /**
     * Called once per launch, and only after the push was applied; a refused launch never reaches
     * it.
     */
    void launched(UUID player);
}

package italy.mlsac.net.suppression.server;

import italy.mlsac.net.suppression.effect.EffectSnapshot;

import java.util.UUID;

/**
 * Notified when a watched suspect's effects may have changed, carrying a
 * snapshot of them.
 */
@FunctionalInterface
public interface EffectWatcher {
    /**
     * Called when effects may have changed, so the snapshot can equal the previous one.
     */
    void effectsChanged(UUID suspectId, EffectSnapshot snapshot);
}

package italy.mlsac.net.config;

import java.util.Optional;

/**
 * What the preset lifecycle publishes to once resolution finishes: the snapshot, or
 * {@link Optional#empty()} when there is no preset. Implemented by the {@link ConfigComposer}.
 */
@FunctionalInterface
public interface PresetSink {
    /** Applies the snapshot, or clears the preset when it is empty. */
    void apply(Optional<PresetSnapshot> snapshot);
}

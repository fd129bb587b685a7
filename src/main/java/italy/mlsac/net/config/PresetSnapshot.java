/*
 * A resolved preset; state() derives the identity-only PresetState marked as applied, which the
 * assembler stamps into the view.
 */
package italy.mlsac.net.config;

import java.util.Objects;
import java.util.Optional;

/** A resolved preset — identity plus its translated layout. */
public record PresetSnapshot(Optional<String> name, String hash, ConfigTree effectiveLayout) {
    public PresetSnapshot {
        Objects.requireNonNull(hash, "hash");
        Objects.requireNonNull(effectiveLayout, "effectiveLayout");
    }

    public PresetState state() {
        return new PresetState(true, name, hash);
    }
}

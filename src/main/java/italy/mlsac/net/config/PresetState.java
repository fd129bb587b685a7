package italy.mlsac.net.config;

import java.util.Optional;

/** What the running configuration knows about the preset that shaped it — identity only, never payload. */
public record PresetState(boolean applied, Optional<String> resolvedName, String hash) {
    public static PresetState none() {
        // The empty hash only fills the slot; applied is what marks that no preset shaped the
        // view.
        return new PresetState(false, Optional.empty(), "");
    }
}

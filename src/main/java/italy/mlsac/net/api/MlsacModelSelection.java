package italy.mlsac.net.api;

import java.util.Optional;
import java.util.Set;
import java.util.UUID;

/// Per-player model selection.
///
/// A model the server cannot currently provide comes back as a [ModelSelection#fellBack] result carrying a [FallbackReason], so the caller
/// always learns what was actually used.
public interface MlsacModelSelection {

    /// Asks for `choice` for `player` and reports what the server actually applied.
    ModelSelection set(UUID player, ModelChoice choice);

    /// What is currently applied for `player`, without changing it.
    ModelSelection get(UUID player);

    /// Drops any stored choice for `player`.
    void clear(UUID player);

    /// The choices that can currently be applied.
    Set<ModelChoice> available();

    /// Why `choice` would not be applied right now, or empty when it would.
    Optional<FallbackReason> unavailableBecause(ModelChoice choice);
}

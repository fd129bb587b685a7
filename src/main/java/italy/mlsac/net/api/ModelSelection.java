package italy.mlsac.net.api;

import java.util.Objects;
import java.util.Optional;
import java.util.UUID;

/// What a selection actually left applied: the requested choice, the effective one, and why it fell back, if it did.
///
/// The named factories cover the usual shapes; [#overridden()] and [#fellBack()] answer the common questions about the result.
public record ModelSelection(
        UUID player,
        ModelChoice requested,
        ModelChoice effective,
        Optional<FallbackReason> fallback
) {
    /**
     * All four fields must be non-null; "no fallback" is Optional.empty(), never null.
     */
    public ModelSelection {
        Objects.requireNonNull(player, "player");
        Objects.requireNonNull(requested, "requested");
        Objects.requireNonNull(effective, "effective");
        Objects.requireNonNull(fallback, "fallback");
    }

    /// The server default, both requested and applied, with no fallback.
    public static ModelSelection serverDefault(UUID player) {
        return new ModelSelection(player, ModelChoice.DEFAULT, ModelChoice.DEFAULT, Optional.empty());
    }

    public static ModelSelection granted(UUID player, ModelChoice choice) {
        // granted with DEFAULT equals serverDefault, and overridden() is false for it.
        return new ModelSelection(player, choice, choice, Optional.empty());
    }

    /// A request that was not applied: the default model is used instead, for the given reason.
    public static ModelSelection fellBack(UUID player, ModelChoice requested, FallbackReason reason) {
        // The effective choice is always DEFAULT here, so overridden() is false for every
        // fell-back result.
        return new ModelSelection(player, requested, ModelChoice.DEFAULT, Optional.of(reason));
    }

    /// Whether the server is now scoring this player with something other than its default model.
    public boolean overridden() {
        // Based on the effective choice, not the requested one: a PRO request that fell back
        // reports false.
        return effective != ModelChoice.DEFAULT;
    }

    /// Whether the request fell back to the default model instead of being applied.
    public boolean fellBack() {
        return fallback.isPresent();
    }
}

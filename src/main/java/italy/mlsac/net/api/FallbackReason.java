package italy.mlsac.net.api;

/// Why a non-default [ModelChoice] did not take effect, and the traffic was served by the server-configured model instead.
///
/// Every case collapses to the same observable outcome -- the default model answered -- so a caller never has to reason about *which* server
/// model that is.
public enum FallbackReason {

    /// Nothing is being scored at all.
    DETECTION_OFF,

    /// The server admin disabled model overrides in the configuration.
    DISABLED_IN_PRESET,

    /// Overrides are on, but the running backend does not apply them. Distinct from [#NOT_SERVED_BY_BACKEND]: this backend declined
    /// overrides as a whole.
    REFUSED_BY_BACKEND,

    /// Overrides are on and the backend may apply them, but it does not host this particular model.
    NOT_SERVED_BY_BACKEND
}

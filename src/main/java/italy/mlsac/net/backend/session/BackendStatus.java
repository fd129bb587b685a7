package italy.mlsac.net.backend.session;

import italy.mlsac.net.backend.Endpoint;

import java.util.Optional;

/** A snapshot of the backend connection. */
public record BackendStatus(
        ApiState state,
        Optional<String> currentBase,
        Endpoint endpoint,
        boolean connected,
        boolean stasis
) {

    /** The placeholder shown before the engine has been started. */
    public static BackendStatus notInitialized() {
        // PRIMARY only fills the field; currentBase is empty, so no address is shown.
        return new BackendStatus(ApiState.NOT_INITIALIZED, Optional.empty(), Endpoint.PRIMARY, false, false);
    }

    /** Whether a latency ping may be sent: never while unconnected, never while in stasis. */
    public boolean latencyProbeAllowed() {
        // Reads only the snapshot's flags, so the answer can lag behind the live state.
        return connected && !stasis;
    }
}

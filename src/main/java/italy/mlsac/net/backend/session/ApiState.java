package italy.mlsac.net.backend.session;

/** Every coarse state the engine can be in. */
public enum ApiState {
    /** The engine has not been started yet. */
    NOT_INITIALIZED,

    /** The request quota is spent; only the stasis probe runs. */
    STASIS,

    /** A session is open and the API is usable. */
    CONNECTED,

    /** The request quota is exceeded. */
    RATE_LIMITED,

    /** The backend recently answered with a server error. */
    BACKEND_FAULT,

    /** Not connected; reconnecting is in progress. */
    DISCONNECTED
}

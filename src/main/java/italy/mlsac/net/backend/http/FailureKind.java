package italy.mlsac.net.backend.http;

/** Why a send produced no reply. */
public enum FailureKind {

    /** Connection could not be established ( refused, DNS, TLS ). */
    CONNECT(true),
    /** Connect or read exceeded its budget. */
    TIMEOUT(true),
    /** Transport-level I/O broke mid-flight. */
    IO(true),
    /** The send was cancelled. */
    CANCELLED(false),
    /** Anything else. */
    OTHER(false);

    /**
     * Only CONNECT, TIMEOUT and IO count as unreachable. A cancelled send or an unclassified error
     * does not.
     */
    private final boolean unreachable;

    FailureKind(boolean unreachable) {
        this.unreachable = unreachable;
    }

    /** True when the failure means the backend was unreachable. */
    public boolean unreachable() {
        return unreachable;
    }
}

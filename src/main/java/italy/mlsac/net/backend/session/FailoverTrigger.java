package italy.mlsac.net.backend.session;

/**
 * The kinds of trouble that switch the session to the reserve endpoint.
 */
public enum FailoverTrigger {
    /** Transport failure on the current endpoint. */
    NETWORK(false),
    /** The endpoint answered 404. */
    NO_SUCH_ENDPOINT(true),
    /** The backend answered with a server error. */
    BACKEND_FAULT(true);

    /**
     * NETWORK is the only false one: a transport failure on both endpoints leaves the error state
     * alone, while 404 and server faults enter it.
     */
    private final boolean entersErrorStateWhenReserveFails;

    FailoverTrigger(boolean entersErrorStateWhenReserveFails) {
        this.entersErrorStateWhenReserveFails = entersErrorStateWhenReserveFails;
    }

    /**
     * Whether a failed switch to the reserve puts the session into the error
     * state.
     */
    public boolean entersErrorStateWhenReserveFails() {
        return entersErrorStateWhenReserveFails;
    }
}

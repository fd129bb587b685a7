package italy.mlsac.net.bootstrap;

/** A startup step that cannot continue, with its message and underlying cause. */
final class StartupFailure extends Exception {
    /**
     * Exception is Serializable; a fixed id keeps the serialized form stable.
     */
    private static final long serialVersionUID = 1L;

    StartupFailure(String message, Throwable cause) {
        super(message, cause);
    }
}

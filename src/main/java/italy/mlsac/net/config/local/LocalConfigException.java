package italy.mlsac.net.config.local;

/** Why {@code config.yml} could not be read or written. */
public final class LocalConfigException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * The cause may be null, as when the bundled template itself is absent.
     */
    public LocalConfigException(final String message, final Throwable cause) {
        super(message, cause);
    }
}

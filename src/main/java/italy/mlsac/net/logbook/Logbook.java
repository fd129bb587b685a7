package italy.mlsac.net.logbook;

/**
 * The plugin's one logging surface.
 */
public interface Logbook {

    void info(String message);

    void warn(String message);

    /**
     * Carries the failure so its stack trace can go out with the line.
     */
    void severe(String message, Throwable cause);

    void debug(String message);
}

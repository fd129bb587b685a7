package italy.mlsac.net.lifecycle;

/**
 * Something that publishes tick events between start and stop.
 */
public interface TickSource {

    /**
     * Begins publishing.
     */
    void start();

    /**
     * Stops publishing and cancels the underlying task.
     */
    void stop();
}

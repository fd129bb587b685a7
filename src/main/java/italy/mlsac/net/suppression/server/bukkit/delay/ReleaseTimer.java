package italy.mlsac.net.suppression.server.bukkit.delay;

/**
 * Schedules a release to fire after a delay.
 */
public interface ReleaseTimer {

    /**
     * Fires the task once the delay has elapsed.
     *
     * @param delayMillis the delay in milliseconds.
     * @param task        the release to run.
     */
    void after(long delayMillis, Runnable task);

    /**
     * Drops any pending release.
     */
    void close();
}

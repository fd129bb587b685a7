/*
 * Handle returned by submit, so a caller can cancel one scheduled task.
 */
package italy.mlsac.net.schedule;

public interface TaskTicket {
    void cancel();
    boolean isCancelled();
}

package italy.mlsac.net.scoring;

/**
 * Told for every verdict the flow has processed, after the buffer count
 * and before a flag is scheduled.
 */
@FunctionalInterface
public interface CheckObserver {

    /** Does nothing. */
    CheckObserver NONE = outcome -> {
    };

    /**
     * Called while the flow holds the suspect's monitor, so it must not wait on another thread
     * that needs the same record.
     */
    void checked(CheckOutcome outcome);
}

package italy.mlsac.net.backend;

/**
 * Receives each verdict delivered by the backend.
 */
@FunctionalInterface
public interface VerdictListener {

    /**
     * Called once for each delivered verdict. Completed.verdicts counts these calls.
     */
    void onVerdict(BackendVerdict verdict);
}

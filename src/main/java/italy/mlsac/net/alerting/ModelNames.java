package italy.mlsac.net.alerting;

/**
 * Resolves a model id to its display name for alert lines.
 */
public interface ModelNames {

    /**
     * Receives the cleaned model id of a remote flag, which is "unknown" when the event had none.
     */
    String displayName(String basename);
}

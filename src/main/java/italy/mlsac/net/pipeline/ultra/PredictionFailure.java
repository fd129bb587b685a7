package italy.mlsac.net.pipeline.ultra;

/** An error message reported by the predict server in its reply stream. */
public final class PredictionFailure extends Exception {

    /**
     * Raised when a reply line carries a non-empty error field.
     */
    public PredictionFailure(String message) {
        super(message);
    }
}

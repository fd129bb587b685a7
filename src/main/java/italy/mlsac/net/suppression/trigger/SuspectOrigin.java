package italy.mlsac.net.suppression.trigger;

/** Where a suspect comes from: a live player or a test bench. */
public enum SuspectOrigin {
    PLAYER,
    /**
     * Bench answers never evaluate buffer rules, whatever their kind.
     */
    BENCH
}

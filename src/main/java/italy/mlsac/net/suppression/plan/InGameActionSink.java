package italy.mlsac.net.suppression.plan;

/**
 * Visitor over the two kinds of in-game action.
 */
public interface InGameActionSink {

    /**
     * Receives damage and lag actions.
     */
    void timed(TimedAction action);

    /**
     * Receives one-shot tricks, which have no duration.
     */
    void trick(TrickAction action);
}

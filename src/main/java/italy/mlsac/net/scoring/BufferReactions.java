package italy.mlsac.net.scoring;

/**
 * Whatever must follow a count: told when the buffer moved, when an answer
 * was accepted and when the buffer was reset after a flag.
 */
public interface BufferReactions {

    /** Does nothing. */
    BufferReactions NONE = new BufferReactions() {
        // All three hooks are empty. A flow given NONE still flags and resets the buffer; only the
        // follow-up reactions are skipped.
        @Override
        public void bufferMoved(AnswerMoment moment) {
        }

        @Override
        public void answerAccepted(AnswerMoment moment) {
        }

        @Override
        public void bufferReset(SuspectRecord suspect, double buffer) {
        }
    };

    /** Called for every verdict that is not alert-only. */
    void bufferMoved(AnswerMoment moment);

    /** Called for every accepted answer, whatever it did to the buffer. */
    void answerAccepted(AnswerMoment moment);

    /** Called when the buffer was reset after a flag. */
    void bufferReset(SuspectRecord suspect, double buffer);
}

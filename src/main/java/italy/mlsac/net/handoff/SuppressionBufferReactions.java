package italy.mlsac.net.handoff;

import italy.mlsac.net.scoring.AnswerMoment;
import italy.mlsac.net.scoring.BufferReactions;
import italy.mlsac.net.scoring.SuspectRecord;

/** Forwards buffer changes to the suppression engine. */
public final class SuppressionBufferReactions implements BufferReactions {
    private final SuppressionEngine engine;

    /**
     * @param engine the suppression engine to feed
     */
    public SuppressionBufferReactions(SuppressionEngine engine) {
        this.engine = engine;
    }

    @Override
    public void bufferMoved(AnswerMoment answer) {
        engine.bufferRaised(answer);
    }

    /**
     * This is a no-op, so accepted answers change no suppression state.
     */
    @Override
    public void answerAccepted(AnswerMoment answer) {
        // Accepted answers do not reach the suppression engine.
    }

    @Override
    public void bufferReset(SuspectRecord player, double buffer) {
        // Only the id and the value after the reset are passed on, not the record.
        engine.bufferLowered(player.id(), buffer);
    }
}

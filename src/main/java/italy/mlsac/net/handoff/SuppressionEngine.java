package italy.mlsac.net.handoff;

import italy.mlsac.net.scoring.AnswerMoment;
import italy.mlsac.net.scoring.FlagContext;

import java.util.UUID;

/** Suppression state kept per player. */
public interface SuppressionEngine {
    /**
     * @param flag detector report
     */
    void flagged(FlagContext flag);

    /**
     * @param answer answer that raised the buffer
     */
    void bufferRaised(AnswerMoment answer);

    /**
     * @param player whose buffer was lowered
     * @param buffer buffer value after the reset
     */
    void bufferLowered(UUID player, double buffer);
}

package italy.mlsac.net.scoring;

import java.util.Optional;

/**
 * Turns a backend answer into a verdict for scoring. Returns empty when
 * the intake disposed of the answer itself and nothing must be scored.
 */
public interface AnswerIntake {
    /**
     * An empty result means the intake already handled the answer, for example a sequence error.
     * Callers must not score it.
     */
    Optional<Verdict> admit(ModelAnswer answer);
}

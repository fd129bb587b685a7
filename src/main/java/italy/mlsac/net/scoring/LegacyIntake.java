package italy.mlsac.net.scoring;

import java.util.Optional;

/**
 * The legacy intake: a sequence error goes to {@link LegacySequenceReply}
 * and is not scored; any other answer becomes a verdict with its model
 * (empty when missing) and probability.
 */
public final class LegacyIntake implements AnswerIntake {
    /** Error marker the backend uses to ask for another window length. */
    static final String BROKEN_ORDER_CODE = "INVALID_SEQUENCE";

    private final LegacySequenceReply sequenceReply;

    public LegacyIntake(LegacySequenceReply sequenceReply) {
        this.sequenceReply = sequenceReply;
    }

    @Override
    public Optional<Verdict> admit(ModelAnswer answer) {
        Optional<String> error = answer.error();
        // A substring match, so "INVALID_SEQUENCE:40" is caught. Any other error falls through and
        // is scored with its probability.
        if (error.isPresent() && error.get().contains(BROKEN_ORDER_CODE)) {
            sequenceReply.handle(error.get());
            return Optional.empty();
        }
        // A null model becomes an empty string. When counted, it is stored as "unknown".
        return Optional.of(new Verdict(answer.model() == null ? "" : answer.model(), answer.probability()));
    }
}

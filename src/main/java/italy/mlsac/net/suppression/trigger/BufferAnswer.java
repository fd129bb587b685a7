package italy.mlsac.net.suppression.trigger;

/** An answer about a suspect, with its context, kind and origin. */
public record BufferAnswer(TriggerContext context, AnswerKind kind, SuspectOrigin origin) {

    /** Only scoring answers about a live player evaluate the buffer rules. */
    public boolean evaluatesRules() {
        // A BENCH suspect never fires rules, even with a SCORING answer.
        return kind == AnswerKind.SCORING && origin == SuspectOrigin.PLAYER;
    }
}

package italy.mlsac.net.suppression.trigger;

/** Whether an answer scores the suspect or only raises an alert. */
public enum AnswerKind {
    SCORING,
    /**
     * Raises an alert but never evaluates buffer rules, whatever the suspect's origin.
     */
    ONLY_ALERT
}

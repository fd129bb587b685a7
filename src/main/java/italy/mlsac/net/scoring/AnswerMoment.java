package italy.mlsac.net.scoring;

/**
 * A verdict that has passed screening, together with the buffer value the
 * flow arrived at for it.
 */
public record AnswerMoment(SuspectRecord suspect, ScreenedVerdict verdict,
                           double buffer) {
}

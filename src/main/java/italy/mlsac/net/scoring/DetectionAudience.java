package italy.mlsac.net.scoring;

import java.util.List;

/**
 * Whoever is told about detection as it happens.
 */
public interface DetectionAudience {

    /** Every accepted answer. */
    void answerSeen(SuspectRecord suspect, ScreenedVerdict verdict);

    /** The alert steps this verdict crossed, with the buffer that crossed them. */
    void stepsCrossed(SuspectRecord suspect, ScreenedVerdict verdict, List<AlertStep> crossed, double buffer);

    /** A flag was raised. */
    void flagRaised(FlagContext flag);
}

package italy.mlsac.net.suppression.route;

import italy.mlsac.net.suppression.trigger.BufferAnswer;

/** The inherited plugin's non-flag alert responses, merged into one seam. */
public interface LegacyAlertResponses {

    /** Handles an answer to a buffer alert. */
    void onAnswer(BufferAnswer answer);

    /** Drop every active legacy reduction. */
    void dropActiveReductions();
}

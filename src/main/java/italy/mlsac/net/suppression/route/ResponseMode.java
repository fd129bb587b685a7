package italy.mlsac.net.suppression.route;

import italy.mlsac.net.suppression.trigger.BufferAnswer;
import italy.mlsac.net.suppression.trigger.FlagEvent;

import java.util.UUID;

/**
 * One way of responding to detections: the planned {@code suppression:} pipeline,
 * or the inherited plugin's responses.
 */
public interface ResponseMode {

    /**
     * Only the active mode receives this or any other event, and only through the switch.
     */
    void onFlag(FlagEvent flag);

    void onAnswer(BufferAnswer answer);

    /** A suspect's buffer was lowered to {@code buffer}. */
    void onBufferLowered(UUID suspectId, double buffer);

    /** Release this mode's state before the other mode takes over. */
    void leave();
}

package italy.mlsac.net.suppression.route;

import italy.mlsac.net.suppression.trigger.BufferAnswer;
import italy.mlsac.net.suppression.trigger.FlagEvent;

import java.util.UUID;

/** Legacy plugins own the responses; engine buffer events have no listener. */
public final class LegacyMode implements ResponseMode {

    private final LegacyPenaltyLadder ladder;
    private final LegacyAlertResponses responses;

    public LegacyMode(LegacyPenaltyLadder ladder, LegacyAlertResponses responses) {
        this.ladder = ladder;
        this.responses = responses;
    }

    /**
     * In this mode a flag climbs the legacy ladder instead of reaching the engine.
     */
    @Override
    public void onFlag(FlagEvent flag) {
        ladder.runFlag(flag);
    }

    @Override
    public void onAnswer(BufferAnswer answer) {
        responses.onAnswer(answer);
    }

    @Override
    public void onBufferLowered(UUID suspectId, double buffer) {
        // the legacy responses do not react to a lowered buffer.
    }

    /**
     * Drops every active legacy reduction so none stays applied while the engine owns the
     * responses.
     */
    @Override
    public void leave() {
        responses.dropActiveReductions();
    }
}

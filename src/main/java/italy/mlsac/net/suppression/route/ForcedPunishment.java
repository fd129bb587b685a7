package italy.mlsac.net.suppression.route;

import java.util.UUID;

/** Forces the punishment outright: the top rung of the legacy ladder runs. */
public final class ForcedPunishment {

    private final LegacyPenaltyLadder ladder;

    public ForcedPunishment(LegacyPenaltyLadder ladder) {
        this.ladder = ladder;
    }

    /**
     * Goes straight to the ladder's top rung; no flag or lower rung is involved.
     */
    public void punish(UUID suspectId, String suspectName) {
        ladder.runTopRung(suspectId, suspectName);
    }
}

package italy.mlsac.net.handoff;

import italy.mlsac.net.scoring.FlagContext;
import italy.mlsac.net.scoring.FlagPenalties;

/** Hands every flag to the suppression engine. */
public final class SuppressionPenalties implements FlagPenalties {
    private final SuppressionEngine engine;

    /**
     * @param engine the suppression engine receiving flags
     */
    public SuppressionPenalties(SuppressionEngine engine) {
        this.engine = engine;
    }

    @Override
    public void onFlag(FlagContext flag) {
        // Every flag is forwarded unfiltered, so any threshold is the engine's to apply.
        engine.flagged(flag);
    }
}

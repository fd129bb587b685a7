package italy.mlsac.net.handoff;

/** Names the single subsystem allowed to apply a strike. */
public enum PenaltyAuthority {
    /** Preset-driven penalty ladder. */
    LEGACY_LADDER,

    /** Suppression engine. */
    SUPPRESSION_ENGINE;

    /**
     * @param presetHasSuppression whether the loaded preset defines suppression
     * @return exclusive penalty authority for that preset
     */
    public static PenaltyAuthority of(boolean presetHasSuppression) {
        // A preset with suppression hands every strike to the engine, and the ladder gets none.
        return presetHasSuppression ? SUPPRESSION_ENGINE : LEGACY_LADDER;
    }
}

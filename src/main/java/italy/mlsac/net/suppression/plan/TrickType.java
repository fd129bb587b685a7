package italy.mlsac.net.suppression.plan;

/**
 * The tricks the suppression system can perform, each with its profile and stock push.
 */
public enum TrickType {

    /**
     * Each profile holds settingId, reportWord and messageKey, then the stock sideways and upward
     * push. All stock pushes fall within TrickTuning's 0 to 10 clamp.
     */
    SHUFFLE_INVENTORY(new TrickProfile("shuffle_inventory", "shuffle",
            "suppression-shuffle-inventory", 1.4, 0.45)),
    DROP_WEAPON(new TrickProfile("drop_weapon", "drop weapon",
            "suppression-drop-weapon", 1.9, 0.55)),
    LAUNCH(new TrickProfile("launch", "launch",
            "suppression-launch", 1.2, 0.6));

    private final TrickProfile profile;

    TrickType(TrickProfile profile) {
        this.profile = profile;
    }

    public TrickProfile profile() {
        return profile;
    }
}

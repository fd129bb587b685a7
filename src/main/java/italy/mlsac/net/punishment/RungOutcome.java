package italy.mlsac.net.punishment;

/** The verdict on whether a rung ran its commands. */
public enum RungOutcome {
    /**
     * Only this outcome means the rung's commands were executed.
     */
    RAN,
    SKIPPED_COOLDOWN,
    NOTHING_TO_RUN
}

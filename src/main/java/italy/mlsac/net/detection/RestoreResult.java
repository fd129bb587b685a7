package italy.mlsac.net.detection;

/**
 * Outcome of {@link LegacyHistoryExport#export}, so the restore command can report what it
 * actually did.
 */
public enum RestoreResult {

    /** The buffered history was written out. */
    SAVED,

    /** Nothing was buffered for the player and no file was written. */
    NOTHING_STORED,

    /** Saving the history failed. */
    FAILED
}

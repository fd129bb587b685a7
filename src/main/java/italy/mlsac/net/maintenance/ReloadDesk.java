package italy.mlsac.net.maintenance;

/** The live-reload seam ReinstallSubcommand and ReloadSubcommand drive. */
public interface ReloadDesk {

    /** Schedules a full reload. */
    void scheduleFullReload();

    /** Reloads the animations; returns the count reported to the sender. */
    int reloadAnimations();

    /** Syncs the config and reloads; returns false on failure. */
    boolean syncConfigAndReload();
}

package italy.mlsac.net.config.staff;

/** Size guard for profile data restores: player count and memory limits. */
public record DataRestoreSettings(boolean enabled, int maxPlayers, int maxMegabytes) {
    public static final int DEFAULT_MAX_PLAYERS = 40;
    public static final int DEFAULT_MAX_MEGABYTES = 64;

    public static DataRestoreSettings pluginDefaults() {
        return new DataRestoreSettings(false, DEFAULT_MAX_PLAYERS, DEFAULT_MAX_MEGABYTES);
    }

    /**
     * The 1024L literals make the product long, so 2048 MB gives 2,147,483,648 bytes instead of
     * overflowing int.
     */
    public long maxBytes() {
        return maxMegabytes * 1024L * 1024L;
    }
}

package italy.mlsac.net.config;

/** Where a layer came from, and whether its lists replace lower layers' lists wholesale. */
public enum LayerSource {
    /**
     * Lists read from the local file are combined with lower layers' lists.
     */
    LOCAL_FILE(false),
    /**
     * Lists from a preset replace lower lists entirely.
     */
    PRESET(true);

    private final boolean replacesWholesale;

    LayerSource(boolean replacesWholesale) {
        this.replacesWholesale = replacesWholesale;
    }

    public boolean replacesWholesale() {
        return replacesWholesale;
    }
}

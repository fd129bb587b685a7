package italy.mlsac.net.backend.dossier;

/**
 * Which dossier screen a query names. The path is the segment appended to
 * {@code plugin/dossier/}.
 */
public enum DossierKind {

    /**
     * Each path is appended to the URL without encoding, so it must stay a plain path segment.
     */
    PROFILE("profile"),
    KICKS("kicks"),
    HISTORY("history");

    private final String path;

    DossierKind(String path) {
        this.path = path;
    }

    /** The path segment of this screen. */
    public String path() {
        return path;
    }
}

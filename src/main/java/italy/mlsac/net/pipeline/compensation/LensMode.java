package italy.mlsac.net.pipeline.compensation;

/**
 * The mode a lens reading was taken in, each with a numeric code.
 */
public enum LensMode {
    /** No lens has been measured. */
    NONE(0),
    TRANSACTIONS(1),
    REWIND(2);

    private final int code;

    /**
     * The code is stored explicitly, so reordering the constants does not change it.
     */
    LensMode(int code) {
        this.code = code;
    }

    public int code() {
        return this.code;
    }
}

package italy.mlsac.net.nametag;

/**
 * Whether a player sees their own nametag.
 *
 * @see TagLayout
 */
public enum OwnTag {

    /** Their own tag is not drawn. */
    HIDDEN,

    /** Their own tag is drawn. */
    SHOWN;

    /**
     * Read the toggle onto its state.
     *
     * @param showSelf the toggle's value
     * @return the matching state
     */
    public static OwnTag of(final boolean showSelf) {
        // false maps to HIDDEN, the same state the default layout uses.
        return showSelf ? SHOWN : HIDDEN;
    }

    /**
     * Whether their own tag is drawn.
     *
     * @return {@code true} <=> drawn
     */
    public boolean shown() {
        return this == SHOWN;
    }
}

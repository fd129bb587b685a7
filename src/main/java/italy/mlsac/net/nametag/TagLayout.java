package italy.mlsac.net.nametag;

/**
 * Layout options shared by every tag.
 *
 * @param extraHeight the extra lift, in blocks, clamped to [{@value #LOWEST}, {@value #HIGHEST}]
 * @param ownTag      whether the player's own tag is drawn
 */
public record TagLayout(double extraHeight, OwnTag ownTag) {

    /** The lowest allowed extra height. */
    static final double LOWEST = -1.0;

    /** The highest allowed extra height. */
    static final double HIGHEST = 3.0;

    /** Clamps the extra height; a non-finite value becomes 0. */
    public TagLayout {
        // NaN and infinities become 0 instead of being clamped. For example, 5.0 becomes 3.0 and
        // -2.5 becomes -1.0.
        extraHeight = Double.isFinite(extraHeight)
                ? Math.max(LOWEST, Math.min(HIGHEST, extraHeight))
                : 0;
    }

    /**
     * The default options.
     *
     * @return those defaults
     */
    public static TagLayout stock() {
        return new TagLayout(0, OwnTag.HIDDEN);
    }
}

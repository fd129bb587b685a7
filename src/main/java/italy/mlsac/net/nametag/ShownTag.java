package italy.mlsac.net.nametag;

/**
 * A drawn tag, as its recipient last received it.
 *
 * @param entities      what draws the tag
 * @param lookVersion   which look the text was composed for
 * @param text          the drawn lines
 * @param extraHeight    the lift the drawing was spawned with
 */
public record ShownTag(
        TagEntities entities,
        long lookVersion,
        TagLines text,
        double extraHeight
) {

    /**
     * This tag with other text, everything else untouched.
     *
     * @param replacement what the drawing shows from now on
     * @return the retexted tag
     */
    public ShownTag retexted(final TagLines replacement) {
        // Only the text changes. A different look version or extra height needs a new ShownTag,
        // not a retext.
        return new ShownTag(entities, lookVersion, replacement, extraHeight);
    }
}

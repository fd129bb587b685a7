package italy.mlsac.net.nametag;

/**
 * Whether a player takes part or spectates; spectators carry no tag.
 *
 * @see SuspectTags.Tag
 */
public enum SuspectMode {

    /** Any mode other than spectator. Carries a tag. */
    PLAYING,

    /** Spectator mode. Carries none. */
    SPECTATING;

    /**
     * Read the game mode the host reports.
     *
     * @param modeOfPlay the reported game mode name, possibly null
     * @return {@link #SPECTATING} for {@code "SPECTATOR"} in any case, otherwise {@link #PLAYING}
     */
    public static SuspectMode fromGameMode(final String modeOfPlay) {
        // Null or blank reads as PLAYING. Surrounding spaces are trimmed and case is ignored, so "
        // spectator " is SPECTATING.
        final var mode = modeOfPlay == null ? "" : modeOfPlay.trim();
        return "SPECTATOR".equalsIgnoreCase(mode) ? SPECTATING : PLAYING;
    }

    /**
     * Whether this mode carries a drawn nametag.
     *
     * @return {@code true} <=> drawn
     */
    public boolean carriesTag() {
        return this == PLAYING;
    }
}

package italy.mlsac.net.suppression.notice;

/** One staff line's shape — which message it uses and what it fills in. */
public interface StaffLineFormat {

    /**
     * Picks which message text the line is rendered from.
     */
    NoticeKey key();

    /** This line's placeholders, with {@code ACTIONS} set to {@code actionsJoined}. */
    Placeholders placeholders(String actionsJoined);
}

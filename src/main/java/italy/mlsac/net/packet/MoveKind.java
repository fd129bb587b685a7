/*
 * Kinds of entity movement packet, each flagged by whether it carries a delta from the last
 * position and whether it carries a position at all. ROTATION_ONLY is the only kind without a
 * position.
 */
package italy.mlsac.net.packet;

/** Entity movement protocol family. */
public enum MoveKind {
    RELATIVE(true, true),
    RELATIVE_WITH_ROTATION(true, true),
    ROTATION_ONLY(true, false),
    TELEPORT(false, true),
    POSITION_SYNC(false, true);

    private final boolean relative;
    private final boolean carriesPosition;

    MoveKind(boolean relative, boolean carriesPosition) {
        this.relative = relative;
        this.carriesPosition = carriesPosition;
    }

    public boolean relative() {
        return relative;
    }

    public boolean carriesPosition() {
        return carriesPosition;
    }
}

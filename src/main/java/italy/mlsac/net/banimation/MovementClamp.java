package italy.mlsac.net.banimation;

/**
 * Horizontal movement off, vertical on.
 */
public final class MovementClamp
{
    private MovementClamp() {}

    /** The anchor's horizontal position with the current height. */
    public static Point verticalOnly(Point anchor, Point current)
    {
        // The anchor's x and z are kept, so the player can only rise or fall.
        return new Point(anchor.x(), current.y(), anchor.z());
    }
}

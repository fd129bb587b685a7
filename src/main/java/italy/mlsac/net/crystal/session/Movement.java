package italy.mlsac.net.crystal.session;

/**
 * One movement frame handed to a session. The rotation and position fields
 * come with flags telling whether the frame carries them.
 */
public record Movement(
        long nanos,
        float yaw, float pitch, boolean hasRotation,
        double x, double y, double z, boolean hasPosition,
        boolean cancelled, boolean onGround) {

    /** A frame without groundedness; onGround defaults to false. */
    public Movement(long nanos, float yaw, float pitch, boolean hasRotation,
                    double x, double y, double z, boolean hasPosition, boolean cancelled) {
        // Frames built this way cannot be told apart from frames that really report onGround as
        // false.
        this(nanos, yaw, pitch, hasRotation, x, y, z, hasPosition, cancelled, false);
    }
}

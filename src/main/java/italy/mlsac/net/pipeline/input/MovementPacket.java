package italy.mlsac.net.pipeline.input;

import java.util.UUID;

/** A player's movement as the pipeline receives it, with the cancellation seen by the feed. */
public record MovementPacket(
        UUID player,
        long nanos,
        float yaw,
        float pitch,
        boolean carriesRotation,
        double x,
        double y,
        double z,
        boolean carriesPosition,
        boolean grounded,
        boolean cancelled
) {

    /** A tick that carried neither rotation nor position, at the held look. */
    public static MovementPacket noMoveTick(UUID player, long nanos, float yaw, float pitch, boolean grounded) {
        return new MovementPacket(player, nanos, yaw, pitch, false, 0, 0, 0, false, grounded, false);
    }

    /** Whether the look and position are all finite (absent parts are zero). */
    public boolean finite() {
        return Float.isFinite(yaw) && Float.isFinite(pitch)
                && Double.isFinite(x) && Double.isFinite(y) && Double.isFinite(z);
    }
}

package italy.mlsac.net.suppression.lag.runtime;

import italy.mlsac.net.suppression.motion.Vec3;
import italy.mlsac.net.suppression.motion.WorldPoint;

/**
 * How a tick effect physically moves the suspect, so the engine never touches
 * the platform directly.
 */
public interface LagActuator {

    /** Corrects the player back to a position, with the given fall distance. */
    void setBack(WorldPoint position, float fallBlocksToRestore);

    /** Adds a velocity to the player. */
    void pushVelocity(Vec3 velocity);

    /** Turns the view by the given yaw and pitch deltas, tagged with a sync id. */
    void turnView(int syncId, double yawDelta, double pitchDelta);
}

package italy.mlsac.net.suppression.lag.runtime;

import italy.mlsac.net.suppression.motion.Vec3;
import italy.mlsac.net.suppression.motion.WorldPoint;

/**
 * How a tick effect physically moves the suspect, so the engine never touches
 * the platform directly.
 */
public interface LagActuator {

    /** Corrects the player back to a position, with the given fall distance. */
    void setBack(WorldPoint position, float anchorFallBlocks);

    /** Adds a velocity to the player. */
    void pushVelocity(Vec3 velocity);

    /** Shifts the view over a number of ticks with yaw and pitch noise. */
    void turnView(int ticks, double yawNoise, double pitchNoise);
}

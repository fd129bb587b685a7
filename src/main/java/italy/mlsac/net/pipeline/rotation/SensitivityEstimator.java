package italy.mlsac.net.pipeline.rotation;

import java.util.EnumMap;
import java.util.Map;

/**
 * Estimates the <em>sensitivity step</em> of each look axis, the granularity the camera moves
 * in along that axis, from the common divisors of the turn magnitudes.
 */
public final class SensitivityEstimator
{

    private final Map<LookAxis, SensitivityAxis> axes = new EnumMap<>(LookAxis.class);

    public SensitivityEstimator()
    {
        axes.put(LookAxis.YAW, new SensitivityAxis(new YawDivisorRule()));
        axes.put(LookAxis.PITCH, new SensitivityAxis(new PitchDivisorRule()));
    }

    /**
     * Feeds one turn to both axes. The float precision of the larger of the two yaws is passed
     * along as the resolution the axis rules judge divisors against.
     *
     * @param yawMagnitude absolute yaw turn in degrees
     * @param pitchMagnitude absolute pitch turn in degrees
     * @param yaw the new look yaw
     * @param previousYaw the yaw the turn started from
     */
    public void observe(double yawMagnitude, double pitchMagnitude, float yaw, float previousYaw)
    {
        // Near a yaw of 180 the float ulp is 2^-16, about 1.5e-5. Pitch gets the same yaw-based
        // resolution, which its rule ignores.
        float resolution = Math.ulp(Math.max(Math.abs(previousYaw), Math.abs(yaw)));
        axes.get(LookAxis.YAW).absorb(yawMagnitude, resolution);
        axes.get(LookAxis.PITCH).absorb(pitchMagnitude, resolution);
    }

    /**
     * The axis sensitivity step in degrees, or 0 while it is unknown.
     */
    public double step(LookAxis axis)
    {
        // An unknown axis reports 0 even though its stored step may be unset.
        return axes.get(axis).known() ? axes.get(axis).step() : 0.0;
    }

    /**
     * Whether the axis sensitivity step is known.
     */
    public boolean known(LookAxis axis)
    {
        return axes.get(axis).known();
    }
}

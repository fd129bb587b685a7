package italy.mlsac.net.pipeline.rotation;

/**
 * The two look axes, each with its own sensitivity step.
 */
public enum LookAxis
{
    /**
     * Rotation around the vertical axis.
     */
    YAW,
    /**
     * Tilt up and down.
     */
    PITCH;
}

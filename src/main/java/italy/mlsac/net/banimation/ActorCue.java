package italy.mlsac.net.banimation;

/**
 * One timed step in the life of a cast actor, relative to the victim.
 */
public record ActorCue(
        int cueTick,
        ActorAction action,
        ActorPose pose,
        double distance,
        int ticks,
        /** Altitude above the victim that a flight or strike ends at. */
        double height,
        /** The dive angle above the horizontal for a strike; zero gives the default. */
        double diveAngle
) {
    /** A cue with no height and the default dive angle. */
    public ActorCue(int cueTick, ActorAction action, ActorPose pose, double distance, int ticks) {
        // Height 0. The dive angle 0 later resolves to the default of 35 degrees.
        this(cueTick, action, pose, distance, ticks, 0);
    }

    /** A cue with the default dive angle. */
    public ActorCue(int cueTick, ActorAction action, ActorPose pose, double distance, int ticks, double height) {
        // A dive angle of 0 makes a strike use the default angle.
        this(cueTick, action, pose, distance, ticks, height, 0);
    }
}

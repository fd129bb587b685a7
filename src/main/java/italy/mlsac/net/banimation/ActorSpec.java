package italy.mlsac.net.banimation;

/**
 * A cast actor's shape: which model, where it starts relative to the victim, how high it rides,
 * whether it may appear under cover.
 */
public record ActorSpec(
        ActorKind kind,
        /** Blocks behind the victim the actor starts from. */
        double distanceBehind,
        /** Altitude above the victim at first appearance, for a flying kind. */
        double height,
        /** Whether the actor may appear under cover; only ever true for a flying kind. */
        boolean instantUnderCover
) {
    public ActorSpec {
        // A ground kind never appears under cover, whatever is passed.
        instantUnderCover = instantUnderCover && kind.flies();
    }

    /** An actor starting level with the victim. */
    public ActorSpec(ActorKind kind, double distanceBehind) {
        // Height 0, level with the victim.
        this(kind, distanceBehind, 0);
    }

    /** An actor starting at the given altitude. */
    public ActorSpec(ActorKind kind, double distanceBehind, double height) {
        // Defaults to appearing under cover, which holds only for a flying kind.
        this(kind, distanceBehind, height, true);
    }
}

package italy.mlsac.net.banimation;

import java.util.Arrays;
import java.util.Locale;
import java.util.Optional;

public enum ActorAction {
    /** Appear behind the victim. */
    SPAWN,
    /** Take the cue's pose. */
    POSE,
    /** Turn to face the victim, head level. */
    FACE_VICTIM,
    /** Walk {@code distance} blocks toward the victim, taking {@code ticks}. */
    STEP,
    /** A one-shot attack gesture. */
    ATTACK,
    SHAKE_TENDRILS,
    SONIC_BOOM,
    /** Turn the victim to look at the actor. */
    TURN_VICTIM,
    /** Fly to {@code height} above the victim, taking {@code ticks}. */
    FLY_TO_VICTIM,
    /** Dive onto {@code height} above the victim, taking {@code ticks}. */
    STRIKE_VICTIM,
    /** The particle blast at the actor's point. */
    EXPLODE,
    /** Hide the victim for the ticks remaining in the cast and a while after. */
    SWALLOW_VICTIM,
    /** Take the actor away. */
    REMOVE;

    /**
     * Trimmed and matched case-insensitively under the root locale; an unknown name gives empty.
     */
    static Optional<ActorAction> named(String name) {
        String wanted = name.trim().toUpperCase(Locale.ROOT);
        return Arrays.stream(values()).filter(action -> action.name().equals(wanted)).findFirst();
    }
}

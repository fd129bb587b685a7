package italy.mlsac.net.punishment;

import java.util.UUID;

/** A punishment animation stage that can resolve and start animations. */
public interface AnimationStage {

    /** Whether an animation with this id is installed. */
    boolean knows(String animationId);

    /** Starts the named animation on the player, running the command when it ends. */
    void play(UUID player, String animationId, String command);
}

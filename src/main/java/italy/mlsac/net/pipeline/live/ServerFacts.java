package italy.mlsac.net.pipeline.live;

import italy.mlsac.net.pipeline.compensation.ViewSeed;

import java.util.UUID;

/**
 * Facts about players that the server answers.
 */
public interface ServerFacts {

    /**
     * Whether the player is still valid.
     */
    boolean valid(UUID player);

    /**
     * The seed the player's view is built from.
     */
    ViewSeed viewSeed(UUID player);

    /**
     * The player with the given entity id.
     */
    UUID playerByEntity(int id);
}

package italy.mlsac.net.pipeline.environment;

import java.util.UUID;

/** Live standing reads about a player. */
public interface PlayerStanding {
    /**
     * Each check is a separate read keyed by player id.
     */
    boolean valid(UUID playerId);
    boolean exempt(UUID playerId);
    boolean bedrock(UUID playerId);
    /** Whether the player is excluded by zone. */
    boolean zoneExcluded(UUID playerId);
    boolean animating(UUID playerId);
}

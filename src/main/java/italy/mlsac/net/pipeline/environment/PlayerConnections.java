package italy.mlsac.net.pipeline.environment;

import italy.mlsac.net.pipeline.compensation.ViewSeed;

import java.util.UUID;

/** Connection-attached facts about players. */
public interface PlayerConnections {
    /** The client version name the connection reported. */
    String clientVersionName(UUID playerId);
    /** The operator-facing client label. */
    String clientLabel(UUID playerId);
    /** The view seed for the player's connection. */
    ViewSeed viewSeed(UUID playerId);
    /** The player holding the given entity id. */
    UUID playerByEntity(int entityId);
    /** The player's name. */
    String name(UUID playerId);
}

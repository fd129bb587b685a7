package italy.mlsac.net.suppression.lag;

import java.util.UUID;

/**
 * Where the engine asks what lag a player has.
 */
@FunctionalInterface
public interface LagLevelSource {

    /** @return the levels for {@code playerId}; {@link LagLevels#none} when the player runs clean */
    LagLevels lagLevels(UUID playerId);
}

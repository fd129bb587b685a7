/*
 * Player session events; DataPipeline handles death, respawn and world switch alike, and teleport
 * and quit separately.
 */
package italy.mlsac.net.pipeline.engine;

import java.util.UUID;

public interface PlayerLifeEvents
{
    void joined(UUID player);

    void quit(UUID player);

    void died(UUID player);

    void respawned(UUID player);

    void worldSwitched(UUID player);

    void teleported(UUID player);

}

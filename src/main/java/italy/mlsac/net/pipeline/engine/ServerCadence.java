/*
 * Lifecycle and tick callbacks the server drives on the pipeline.
 */
package italy.mlsac.net.pipeline.engine;

import java.util.UUID;

public interface ServerCadence
{
    void enabled();

    void disabled();

    void gameTick(long tick);

    void playerTick(UUID player, long tick);

}

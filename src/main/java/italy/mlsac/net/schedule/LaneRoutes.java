/*
 * Callbacks that TaskLane.route dispatches to, one for each kind of lane.
 */
package italy.mlsac.net.schedule;

import java.util.UUID;

public interface LaneRoutes<R> {
    R main();
    R background();
    R player(UUID id, Runnable whenGone);
    R chunk(UUID world, int blockX, int blockZ);
}

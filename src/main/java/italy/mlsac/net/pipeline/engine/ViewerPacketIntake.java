package italy.mlsac.net.pipeline.engine;

import italy.mlsac.net.pipeline.compensation.EntityMove;
import italy.mlsac.net.pipeline.geometry.Vec3;

import java.util.UUID;

/**
 * Hooks fed with what the server sends to each viewer, keyed by viewer id.
 */
public interface ViewerPacketIntake {
    /**
     * The value is the transaction id of the probe that was written.
     */
    void pingWritten(UUID viewerId, int transactionId);
    // the server's own spawn/move/destroy packets as sent to the viewer
    void entitySpawned(UUID viewerId, int entityId, Vec3 position);
    void entityMoved(UUID viewerId, EntityMove move);
    void entitiesDestroyed(UUID viewerId, int[] entityIds);
    // the viewer's current view has been reset by the server
    void viewReset(UUID viewerId);
}

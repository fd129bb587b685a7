// Stand-in for packetevents' WrapperPlayServerSpawnPlayer (library not available here).
package italy.mlsac.net.libs.packetevents.api.wrapper.play.server;

import italy.mlsac.net.libs.packetevents.api.event.PacketEvent;
import italy.mlsac.net.libs.packetevents.api.util.Vector3d;
import italy.mlsac.net.libs.packetevents.api.wrapper.PacketWrapper;
import java.util.UUID;

public class WrapperPlayServerSpawnPlayer extends PacketWrapper<WrapperPlayServerSpawnPlayer> {
    private int entityId;
    private UUID uuid;
    private Vector3d position;

    /**
     * Nothing here reads the fields from the event, unlike packetevents.
     */
    public WrapperPlayServerSpawnPlayer(PacketEvent event) {
        super(event);
    }

    public int getEntityId() {
        return entityId;
    }

    public UUID getUUID() {
        return uuid;
    }

    public Vector3d getPosition() {
        return position;
    }
}

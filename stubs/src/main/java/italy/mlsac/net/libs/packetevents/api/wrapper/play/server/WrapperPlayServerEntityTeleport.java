// Stand-in for packetevents' WrapperPlayServerEntityTeleport (library not available here).
package italy.mlsac.net.libs.packetevents.api.wrapper.play.server;

import italy.mlsac.net.libs.packetevents.api.event.PacketEvent;
import italy.mlsac.net.libs.packetevents.api.protocol.packettype.PacketType;
import italy.mlsac.net.libs.packetevents.api.util.Vector3d;
import italy.mlsac.net.libs.packetevents.api.wrapper.PacketWrapper;

public class WrapperPlayServerEntityTeleport extends PacketWrapper<WrapperPlayServerEntityTeleport> {
    private int entityId;
    private Vector3d position;
    /**
     * There are no yaw or pitch getters here, unlike packetevents.
     */
    private float yaw;
    private float pitch;
    private boolean onGround;

    /**
     * Fields keep their defaults here, while packetevents reads them from the packet.
     */
    public WrapperPlayServerEntityTeleport(PacketEvent event) {
        super(event);
    }

    public WrapperPlayServerEntityTeleport(int entityId, Vector3d position, float yaw, float pitch,
            boolean onGround) {
        super(PacketType.Play.Server.ENTITY_TELEPORT);
        this.entityId = entityId;
        this.position = position;
        this.yaw = yaw;
        this.pitch = pitch;
        this.onGround = onGround;
    }

    public int getEntityId() {
        return entityId;
    }

    public Vector3d getPosition() {
        return position;
    }

    public boolean isOnGround() {
        return onGround;
    }
}

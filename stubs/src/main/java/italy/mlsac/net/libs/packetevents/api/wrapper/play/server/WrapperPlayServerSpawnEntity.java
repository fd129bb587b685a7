// Stand-in for packetevents' WrapperPlayServerSpawnEntity (library not available here).
package italy.mlsac.net.libs.packetevents.api.wrapper.play.server;

import italy.mlsac.net.libs.packetevents.api.event.PacketEvent;
import italy.mlsac.net.libs.packetevents.api.protocol.entity.type.EntityType;
import italy.mlsac.net.libs.packetevents.api.protocol.packettype.PacketType;
import italy.mlsac.net.libs.packetevents.api.util.Vector3d;
import italy.mlsac.net.libs.packetevents.api.wrapper.PacketWrapper;
import java.util.Optional;
import java.util.UUID;

public class WrapperPlayServerSpawnEntity extends PacketWrapper<WrapperPlayServerSpawnEntity> {
    private int entityId;
    private Optional<UUID> uuid;
    private EntityType entityType;
    private Vector3d position;
    private float pitch;
    private float yaw;
    private float headYaw;
    private int data;
    private Optional<Vector3d> velocity;

    /**
     * Nothing in this class fills the fields from the event, whereas packetevents reads them from
     * the packet; pitch, yaw, head yaw and velocity also have no getters here.
     */
    public WrapperPlayServerSpawnEntity(PacketEvent event) {
        super(event);
    }

    public WrapperPlayServerSpawnEntity(int entityId, Optional<UUID> uuid, EntityType entityType,
            Vector3d position, float pitch, float yaw, float headYaw, int data, Optional<Vector3d> velocity) {
        super(PacketType.Play.Server.SPAWN_ENTITY);
        this.entityId = entityId;
        this.uuid = uuid;
        this.entityType = entityType;
        this.position = position;
        this.pitch = pitch;
        this.yaw = yaw;
        this.headYaw = headYaw;
        this.data = data;
        this.velocity = velocity;
    }

    public int getEntityId() {
        return entityId;
    }

    public Optional<UUID> getUUID() {
        return uuid;
    }

    public EntityType getEntityType() {
        return entityType;
    }

    public Vector3d getPosition() {
        return position;
    }

    public int getData() {
        return data;
    }
}

// Stand-in for packetevents' WrapperPlayServerSpawnLivingEntity (library not available here).
package italy.mlsac.net.libs.packetevents.api.wrapper.play.server;

import italy.mlsac.net.libs.packetevents.api.event.PacketEvent;
import italy.mlsac.net.libs.packetevents.api.protocol.entity.data.EntityData;
import italy.mlsac.net.libs.packetevents.api.protocol.entity.type.EntityType;
import italy.mlsac.net.libs.packetevents.api.protocol.packettype.PacketType;
import italy.mlsac.net.libs.packetevents.api.util.Vector3d;
import italy.mlsac.net.libs.packetevents.api.wrapper.PacketWrapper;
import java.util.List;
import java.util.UUID;

public class WrapperPlayServerSpawnLivingEntity extends PacketWrapper<WrapperPlayServerSpawnLivingEntity> {
    private int entityId;
    private UUID entityUUID;
    private EntityType entityType;
    private Vector3d position;
    private float yaw;
    private float pitch;
    private float headPitch;
    private Vector3d velocity;
    private List<EntityData<?>> entityMetadata;

    /**
     * Nothing in this class fills the fields from the event, whereas packetevents reads them from
     * the packet; yaw, pitch, head pitch, velocity and metadata also lack getters here.
     */
    public WrapperPlayServerSpawnLivingEntity(PacketEvent event) {
        super(event);
    }

    public WrapperPlayServerSpawnLivingEntity(int entityId, UUID entityUUID, EntityType entityType,
            Vector3d position, float yaw, float pitch, float headPitch, Vector3d velocity,
            List<EntityData<?>> entityMetadata) {
        super(PacketType.Play.Server.SPAWN_LIVING_ENTITY);
        this.entityId = entityId;
        this.entityUUID = entityUUID;
        this.entityType = entityType;
        this.position = position;
        this.yaw = yaw;
        this.pitch = pitch;
        this.headPitch = headPitch;
        this.velocity = velocity;
        this.entityMetadata = entityMetadata;
    }

    public int getEntityId() {
        return entityId;
    }

    public UUID getEntityUUID() {
        return entityUUID;
    }

    public EntityType getEntityType() {
        return entityType;
    }

    public Vector3d getPosition() {
        return position;
    }
}

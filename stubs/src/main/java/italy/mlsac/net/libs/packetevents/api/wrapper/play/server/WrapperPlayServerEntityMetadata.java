// Stand-in for packetevents' WrapperPlayServerEntityMetadata (library not available here).
package italy.mlsac.net.libs.packetevents.api.wrapper.play.server;

import italy.mlsac.net.libs.packetevents.api.event.PacketEvent;
import italy.mlsac.net.libs.packetevents.api.protocol.entity.data.EntityData;
import italy.mlsac.net.libs.packetevents.api.protocol.packettype.PacketType;
import italy.mlsac.net.libs.packetevents.api.wrapper.PacketWrapper;
import java.util.List;

public class WrapperPlayServerEntityMetadata extends PacketWrapper<WrapperPlayServerEntityMetadata> {
    private int entityId;
    private List<EntityData<?>> entityMetadata;

    /**
     * Both fields stay default here, while packetevents reads them from the packet.
     */
    public WrapperPlayServerEntityMetadata(PacketEvent event) {
        super(event);
    }

    public WrapperPlayServerEntityMetadata(int entityId, List<EntityData<?>> entityMetadata) {
        super(PacketType.Play.Server.ENTITY_METADATA);
        this.entityId = entityId;
        this.entityMetadata = entityMetadata;
    }

    public int getEntityId() {
        return entityId;
    }

    public List<EntityData<?>> getEntityMetadata() {
        return entityMetadata;
    }
}

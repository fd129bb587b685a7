// Stand-in for packetevents' WrapperPlayServerEntityHeadLook (library not available here).
package italy.mlsac.net.libs.packetevents.api.wrapper.play.server;

import italy.mlsac.net.libs.packetevents.api.protocol.packettype.PacketType;
import italy.mlsac.net.libs.packetevents.api.wrapper.PacketWrapper;

public class WrapperPlayServerEntityHeadLook extends PacketWrapper<WrapperPlayServerEntityHeadLook> {
    private int entityId;
    private float headYaw;

    /**
     * There is no event constructor and there are no getters here, unlike packetevents.
     */
    public WrapperPlayServerEntityHeadLook(int entityId, float headYaw) {
        super(PacketType.Play.Server.ENTITY_HEAD_LOOK);
        this.entityId = entityId;
        this.headYaw = headYaw;
    }
}

// Stand-in for packetevents' WrapperPlayServerEntityStatus (library not available here).
package italy.mlsac.net.libs.packetevents.api.wrapper.play.server;

import italy.mlsac.net.libs.packetevents.api.event.PacketEvent;
import italy.mlsac.net.libs.packetevents.api.protocol.packettype.PacketType;
import italy.mlsac.net.libs.packetevents.api.wrapper.PacketWrapper;

public class WrapperPlayServerEntityStatus extends PacketWrapper<WrapperPlayServerEntityStatus> {
    private int entityId;
    private int status;

    /**
     * Both fields stay 0 here, while packetevents reads them from the packet.
     */
    public WrapperPlayServerEntityStatus(PacketEvent event) {
        super(event);
    }

    public WrapperPlayServerEntityStatus(int entityId, int status) {
        super(PacketType.Play.Server.ENTITY_STATUS);
        this.entityId = entityId;
        this.status = status;
    }

    public int getEntityId() {
        return entityId;
    }

    public int getStatus() {
        return status;
    }
}

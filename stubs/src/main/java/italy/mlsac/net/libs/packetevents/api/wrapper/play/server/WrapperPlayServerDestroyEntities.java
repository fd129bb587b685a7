// Stand-in for packetevents' WrapperPlayServerDestroyEntities (library not available here).
package italy.mlsac.net.libs.packetevents.api.wrapper.play.server;

import italy.mlsac.net.libs.packetevents.api.event.PacketEvent;
import italy.mlsac.net.libs.packetevents.api.protocol.packettype.PacketType;
import italy.mlsac.net.libs.packetevents.api.wrapper.PacketWrapper;

public class WrapperPlayServerDestroyEntities extends PacketWrapper<WrapperPlayServerDestroyEntities> {
    private int[] entityIds;

    /**
     * entityIds stays null here, while packetevents reads it from the packet.
     */
    public WrapperPlayServerDestroyEntities(PacketEvent event) {
        super(event);
    }

    public WrapperPlayServerDestroyEntities(int... entityIds) {
        super(PacketType.Play.Server.DESTROY_ENTITIES);
        this.entityIds = entityIds;
    }

    public int[] getEntityIds() {
        return entityIds;
    }

    public void setEntityIds(int[] entityIds) {
        this.entityIds = entityIds;
    }
}

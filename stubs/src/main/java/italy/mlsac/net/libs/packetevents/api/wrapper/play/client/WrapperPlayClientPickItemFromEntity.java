// Stand-in for packetevents' WrapperPlayClientPickItemFromEntity (library not available here).
package italy.mlsac.net.libs.packetevents.api.wrapper.play.client;

import italy.mlsac.net.libs.packetevents.api.event.PacketEvent;
import italy.mlsac.net.libs.packetevents.api.wrapper.PacketWrapper;

public class WrapperPlayClientPickItemFromEntity extends PacketWrapper<WrapperPlayClientPickItemFromEntity> {
    private int entityId;

    /**
     * entityId stays 0 here, while packetevents reads it from the packet.
     */
    public WrapperPlayClientPickItemFromEntity(PacketEvent event) {
        super(event);
    }

    public int getEntityId() {
        return entityId;
    }
}

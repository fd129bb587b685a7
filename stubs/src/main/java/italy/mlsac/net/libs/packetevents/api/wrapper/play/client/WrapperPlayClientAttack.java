// Stand-in for packetevents' WrapperPlayClientAttack (library not available here).
package italy.mlsac.net.libs.packetevents.api.wrapper.play.client;

import italy.mlsac.net.libs.packetevents.api.event.PacketEvent;
import italy.mlsac.net.libs.packetevents.api.wrapper.PacketWrapper;

public class WrapperPlayClientAttack extends PacketWrapper<WrapperPlayClientAttack> {
    private int entityId;

    /**
     * entityId stays 0 here, unlike packetevents, which reads it from the packet.
     */
    public WrapperPlayClientAttack(PacketEvent event) {
        super(event);
    }

    public int getEntityId() {
        return entityId;
    }
}

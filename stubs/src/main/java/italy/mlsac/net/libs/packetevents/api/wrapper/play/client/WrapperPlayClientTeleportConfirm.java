// Stand-in for packetevents' WrapperPlayClientTeleportConfirm (library not available here).
package italy.mlsac.net.libs.packetevents.api.wrapper.play.client;

import italy.mlsac.net.libs.packetevents.api.event.PacketEvent;
import italy.mlsac.net.libs.packetevents.api.protocol.packettype.PacketType;
import italy.mlsac.net.libs.packetevents.api.wrapper.PacketWrapper;

public class WrapperPlayClientTeleportConfirm extends PacketWrapper<WrapperPlayClientTeleportConfirm> {
    private int teleportId;

    /**
     * teleportId stays 0 here, while packetevents reads it from the packet.
     */
    public WrapperPlayClientTeleportConfirm(PacketEvent event) {
        super(event);
    }

    public WrapperPlayClientTeleportConfirm(int teleportId) {
        super(PacketType.Play.Client.TELEPORT_CONFIRM);
        this.teleportId = teleportId;
    }

    public int getTeleportId() {
        return teleportId;
    }
}

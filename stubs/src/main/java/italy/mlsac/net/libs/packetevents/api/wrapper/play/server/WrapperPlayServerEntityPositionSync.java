// Stand-in for packetevents' WrapperPlayServerEntityPositionSync (library not available here).
package italy.mlsac.net.libs.packetevents.api.wrapper.play.server;

import italy.mlsac.net.libs.packetevents.api.event.PacketEvent;
import italy.mlsac.net.libs.packetevents.api.protocol.world.Location;
import italy.mlsac.net.libs.packetevents.api.wrapper.PacketWrapper;

public class WrapperPlayServerEntityPositionSync extends PacketWrapper<WrapperPlayServerEntityPositionSync> {
    private int id;
    private Location values;
    private boolean onGround;

    /**
     * Fields keep their defaults here, while packetevents reads them from the packet.
     */
    public WrapperPlayServerEntityPositionSync(PacketEvent event) {
        super(event);
    }

    public int getId() {
        return id;
    }

    public Location getValues() {
        return values;
    }

    public boolean isOnGround() {
        return onGround;
    }
}

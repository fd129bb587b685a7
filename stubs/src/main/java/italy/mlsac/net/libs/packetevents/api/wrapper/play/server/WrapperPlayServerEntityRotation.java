// Stand-in for packetevents' WrapperPlayServerEntityRotation (library not available here).
package italy.mlsac.net.libs.packetevents.api.wrapper.play.server;

import italy.mlsac.net.libs.packetevents.api.event.PacketEvent;
import italy.mlsac.net.libs.packetevents.api.wrapper.PacketWrapper;

public class WrapperPlayServerEntityRotation extends PacketWrapper<WrapperPlayServerEntityRotation> {
    private int entityId;
    private boolean onGround;

    /**
     * Fields stay default and yaw and pitch are absent, unlike packetevents.
     */
    public WrapperPlayServerEntityRotation(PacketEvent event) {
        super(event);
    }

    public int getEntityId() {
        return entityId;
    }

    public boolean isOnGround() {
        return onGround;
    }
}

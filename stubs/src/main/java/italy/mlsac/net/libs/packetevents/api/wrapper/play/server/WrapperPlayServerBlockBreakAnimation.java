// Stand-in for packetevents' WrapperPlayServerBlockBreakAnimation (library not available here).
package italy.mlsac.net.libs.packetevents.api.wrapper.play.server;

import italy.mlsac.net.libs.packetevents.api.event.PacketEvent;
import italy.mlsac.net.libs.packetevents.api.util.Vector3i;
import italy.mlsac.net.libs.packetevents.api.wrapper.PacketWrapper;

public class WrapperPlayServerBlockBreakAnimation extends PacketWrapper<WrapperPlayServerBlockBreakAnimation> {
    private int entityId;
    private Vector3i blockPosition;
    private int destroyStage;

    /**
     * Fields keep their defaults here, while packetevents reads them from the packet.
     */
    public WrapperPlayServerBlockBreakAnimation(PacketEvent event) {
        super(event);
    }

    public int getEntityId() {
        return entityId;
    }

    public Vector3i getBlockPosition() {
        return blockPosition;
    }

    public int getDestroyStage() {
        return destroyStage;
    }
}

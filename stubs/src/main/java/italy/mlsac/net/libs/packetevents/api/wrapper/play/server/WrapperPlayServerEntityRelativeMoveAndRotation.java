// Stand-in for packetevents' WrapperPlayServerEntityRelativeMoveAndRotation (library not available here).
package italy.mlsac.net.libs.packetevents.api.wrapper.play.server;

import italy.mlsac.net.libs.packetevents.api.event.PacketEvent;
import italy.mlsac.net.libs.packetevents.api.protocol.packettype.PacketType;
import italy.mlsac.net.libs.packetevents.api.wrapper.PacketWrapper;

public class WrapperPlayServerEntityRelativeMoveAndRotation extends PacketWrapper<WrapperPlayServerEntityRelativeMoveAndRotation> {
    private int entityId;
    private double deltaX;
    private double deltaY;
    private double deltaZ;
    /**
     * There are no getters for yaw or pitch here, unlike packetevents.
     */
    private float yaw;
    private float pitch;
    private boolean onGround;

    /**
     * Fields keep their defaults here, while packetevents reads them from the packet.
     */
    public WrapperPlayServerEntityRelativeMoveAndRotation(PacketEvent event) {
        super(event);
    }

    public WrapperPlayServerEntityRelativeMoveAndRotation(int entityId, double deltaX, double deltaY,
            double deltaZ, float yaw, float pitch, boolean onGround) {
        super(PacketType.Play.Server.ENTITY_RELATIVE_MOVE_AND_ROTATION);
        this.entityId = entityId;
        this.deltaX = deltaX;
        this.deltaY = deltaY;
        this.deltaZ = deltaZ;
        this.yaw = yaw;
        this.pitch = pitch;
        this.onGround = onGround;
    }

    public int getEntityId() {
        return entityId;
    }

    public double getDeltaX() {
        return deltaX;
    }

    public double getDeltaY() {
        return deltaY;
    }

    public double getDeltaZ() {
        return deltaZ;
    }

    public boolean isOnGround() {
        return onGround;
    }
}

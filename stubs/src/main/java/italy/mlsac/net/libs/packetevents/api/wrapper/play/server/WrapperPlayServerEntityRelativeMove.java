// Stand-in for packetevents' WrapperPlayServerEntityRelativeMove (library not available here).
package italy.mlsac.net.libs.packetevents.api.wrapper.play.server;

import italy.mlsac.net.libs.packetevents.api.event.PacketEvent;
import italy.mlsac.net.libs.packetevents.api.protocol.packettype.PacketType;
import italy.mlsac.net.libs.packetevents.api.wrapper.PacketWrapper;

public class WrapperPlayServerEntityRelativeMove extends PacketWrapper<WrapperPlayServerEntityRelativeMove> {
    private int entityId;
    private double deltaX;
    private double deltaY;
    private double deltaZ;
    private boolean onGround;

    /**
     * Fields keep their defaults here, unlike packetevents, which reads them from the packet; only
     * the value constructor sets them.
     */
    public WrapperPlayServerEntityRelativeMove(PacketEvent event) {
        super(event);
    }

    public WrapperPlayServerEntityRelativeMove(int entityId, double deltaX, double deltaY, double deltaZ,
            boolean onGround) {
        super(PacketType.Play.Server.ENTITY_RELATIVE_MOVE);
        this.entityId = entityId;
        this.deltaX = deltaX;
        this.deltaY = deltaY;
        this.deltaZ = deltaZ;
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

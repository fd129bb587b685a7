// Stand-in for packetevents' WrapperPlayServerDamageEvent (library not available here).
package italy.mlsac.net.libs.packetevents.api.wrapper.play.server;

import italy.mlsac.net.libs.packetevents.api.event.PacketEvent;
import italy.mlsac.net.libs.packetevents.api.protocol.world.damagetype.DamageType;
import italy.mlsac.net.libs.packetevents.api.util.Vector3d;
import italy.mlsac.net.libs.packetevents.api.wrapper.PacketWrapper;

public class WrapperPlayServerDamageEvent extends PacketWrapper<WrapperPlayServerDamageEvent> {
    private int entityId;
    private DamageType sourceType;
    private int sourceCauseId;
    private int sourceDirectId;
    private Vector3d sourcePosition;

    /**
     * Fields keep their defaults (0 or null) here, while packetevents reads them from the packet.
     */
    public WrapperPlayServerDamageEvent(PacketEvent event) {
        super(event);
    }

    public int getEntityId() {
        return entityId;
    }

    public DamageType getSourceType() {
        return sourceType;
    }

    public int getSourceCauseId() {
        return sourceCauseId;
    }

    public int getSourceDirectId() {
        return sourceDirectId;
    }

    public Vector3d getSourcePosition() {
        return sourcePosition;
    }
}

// Stand-in for packetevents' WrapperPlayServerPlayerPositionAndLook (library not available here).
package italy.mlsac.net.libs.packetevents.api.wrapper.play.server;

import italy.mlsac.net.libs.packetevents.api.event.PacketEvent;
import italy.mlsac.net.libs.packetevents.api.protocol.packettype.PacketType;
import italy.mlsac.net.libs.packetevents.api.protocol.teleport.RelativeFlag;
import italy.mlsac.net.libs.packetevents.api.util.Vector3d;
import italy.mlsac.net.libs.packetevents.api.wrapper.PacketWrapper;

public class WrapperPlayServerPlayerPositionAndLook extends PacketWrapper<WrapperPlayServerPlayerPositionAndLook> {
    private int teleportId;
    private Vector3d position;
    private Vector3d deltaMovement;
    private float yaw;
    private float pitch;
    private RelativeFlag relativeFlags;

    public WrapperPlayServerPlayerPositionAndLook(PacketEvent event) {
        super(event);
    }

    public WrapperPlayServerPlayerPositionAndLook(int teleportId, Vector3d position, Vector3d deltaMovement,
            float yaw, float pitch, RelativeFlag relativeFlags) {
        super(PacketType.Play.Server.PLAYER_POSITION_AND_LOOK);
        this.teleportId = teleportId;
        this.position = position;
        this.deltaMovement = deltaMovement;
        this.yaw = yaw;
        this.pitch = pitch;
        this.relativeFlags = relativeFlags;
    }

    /**
     * This stub lets callers read back only the teleport id, while packetevents' wrapper also has
     * getters for the position, rotation and relative flags.
     */
    public int getTeleportId() {
        return teleportId;
    }
}

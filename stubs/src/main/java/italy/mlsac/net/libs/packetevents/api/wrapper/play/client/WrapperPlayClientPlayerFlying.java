// Stand-in for packetevents' WrapperPlayClientPlayerFlying (library not available here): the four
// movement packets; which one it is follows from what changed.
package italy.mlsac.net.libs.packetevents.api.wrapper.play.client;

import italy.mlsac.net.libs.packetevents.api.event.PacketEvent;
import italy.mlsac.net.libs.packetevents.api.protocol.packettype.PacketType;
import italy.mlsac.net.libs.packetevents.api.protocol.packettype.PacketTypeCommon;
import italy.mlsac.net.libs.packetevents.api.protocol.world.Location;
import italy.mlsac.net.libs.packetevents.api.wrapper.PacketWrapper;

public class WrapperPlayClientPlayerFlying extends PacketWrapper<WrapperPlayClientPlayerFlying> {
    private boolean positionChanged;
    private boolean rotationChanged;
    private boolean onGround;
    private Location location;

    /**
     * Flags stay false and location stays null here, unlike packetevents, which reads them from
     * the packet; only the value constructor sets them.
     */
    public WrapperPlayClientPlayerFlying(PacketEvent event) {
        super(event);
    }

    public WrapperPlayClientPlayerFlying(boolean positionChanged, boolean rotationChanged, boolean onGround,
            Location location) {
        super(positionChanged
            ? rotationChanged ? PacketType.Play.Client.PLAYER_POSITION_AND_ROTATION : PacketType.Play.Client.PLAYER_POSITION
            : rotationChanged ? PacketType.Play.Client.PLAYER_ROTATION : PacketType.Play.Client.PLAYER_FLYING);
        this.positionChanged = positionChanged;
        this.rotationChanged = rotationChanged;
        this.onGround = onGround;
        this.location = location;
    }

    public static boolean isFlying(PacketTypeCommon type) {
        return type == PacketType.Play.Client.PLAYER_FLYING || type == PacketType.Play.Client.PLAYER_POSITION
            || type == PacketType.Play.Client.PLAYER_POSITION_AND_ROTATION || type == PacketType.Play.Client.PLAYER_ROTATION;
    }

    public boolean hasPositionChanged() {
        return positionChanged;
    }

    public boolean hasRotationChanged() {
        return rotationChanged;
    }

    public boolean isOnGround() {
        return onGround;
    }

    public Location getLocation() {
        return location;
    }
}

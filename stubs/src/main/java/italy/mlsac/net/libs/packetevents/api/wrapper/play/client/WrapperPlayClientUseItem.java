// Stand-in for packetevents' WrapperPlayClientUseItem (library not available here).
package italy.mlsac.net.libs.packetevents.api.wrapper.play.client;

import italy.mlsac.net.libs.packetevents.api.event.PacketEvent;
import italy.mlsac.net.libs.packetevents.api.protocol.player.InteractionHand;
import italy.mlsac.net.libs.packetevents.api.wrapper.PacketWrapper;

public class WrapperPlayClientUseItem extends PacketWrapper<WrapperPlayClientUseItem> {
    private InteractionHand hand;
    private int sequence;
    private float yaw;
    private float pitch;

    /**
     * Fields keep their defaults (null or 0) here, while packetevents reads them from the packet.
     */
    public WrapperPlayClientUseItem(PacketEvent event) {
        super(event);
    }

    public InteractionHand getHand() {
        return hand;
    }

    public int getSequence() {
        return sequence;
    }

    public float getYaw() {
        return yaw;
    }

    public float getPitch() {
        return pitch;
    }
}

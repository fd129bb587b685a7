// Stand-in for packetevents' WrapperPlayClientAnimation (library not available here).
package italy.mlsac.net.libs.packetevents.api.wrapper.play.client;

import italy.mlsac.net.libs.packetevents.api.event.PacketEvent;
import italy.mlsac.net.libs.packetevents.api.protocol.packettype.PacketType;
import italy.mlsac.net.libs.packetevents.api.protocol.player.InteractionHand;
import italy.mlsac.net.libs.packetevents.api.wrapper.PacketWrapper;

public class WrapperPlayClientAnimation extends PacketWrapper<WrapperPlayClientAnimation> {
    private InteractionHand hand;

    /**
     * Copies the event's packet instead of reading a byte buffer, as packetevents does.
     */
    public WrapperPlayClientAnimation(PacketEvent event) {
        super(event);
    }

    public WrapperPlayClientAnimation(InteractionHand hand) {
        super(PacketType.Play.Client.ANIMATION);
        this.hand = hand;
    }

    public InteractionHand getHand() {
        return hand;
    }
}

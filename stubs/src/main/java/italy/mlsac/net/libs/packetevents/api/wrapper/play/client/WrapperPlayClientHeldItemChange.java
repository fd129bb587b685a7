// Stand-in for packetevents' WrapperPlayClientHeldItemChange (library not available here).
package italy.mlsac.net.libs.packetevents.api.wrapper.play.client;

import italy.mlsac.net.libs.packetevents.api.event.PacketEvent;
import italy.mlsac.net.libs.packetevents.api.protocol.packettype.PacketType;
import italy.mlsac.net.libs.packetevents.api.wrapper.PacketWrapper;

public class WrapperPlayClientHeldItemChange extends PacketWrapper<WrapperPlayClientHeldItemChange> {
    private int slot;

    /**
     * slot stays 0 here, while packetevents reads it from the packet.
     */
    public WrapperPlayClientHeldItemChange(PacketEvent event) {
        super(event);
    }

    public WrapperPlayClientHeldItemChange(int slot) {
        super(PacketType.Play.Client.HELD_ITEM_CHANGE);
        this.slot = slot;
    }

    public int getSlot() {
        return slot;
    }
}

// Stand-in for packetevents' WrapperPlayClientPickItem (library not available here).
package italy.mlsac.net.libs.packetevents.api.wrapper.play.client;

import italy.mlsac.net.libs.packetevents.api.event.PacketEvent;
import italy.mlsac.net.libs.packetevents.api.wrapper.PacketWrapper;

public class WrapperPlayClientPickItem extends PacketWrapper<WrapperPlayClientPickItem> {
    private int slot;

    /**
     * slot stays 0 here, while packetevents reads it from the packet.
     */
    public WrapperPlayClientPickItem(PacketEvent event) {
        super(event);
    }

    public int getSlot() {
        return slot;
    }
}

// Stand-in for packetevents' WrapperPlayClientPickItemFromBlock (library not available here).
package italy.mlsac.net.libs.packetevents.api.wrapper.play.client;

import italy.mlsac.net.libs.packetevents.api.event.PacketEvent;
import italy.mlsac.net.libs.packetevents.api.util.Vector3i;
import italy.mlsac.net.libs.packetevents.api.wrapper.PacketWrapper;

public class WrapperPlayClientPickItemFromBlock extends PacketWrapper<WrapperPlayClientPickItemFromBlock> {
    private Vector3i blockPos;

    /**
     * blockPos stays null here, while packetevents reads it from the packet.
     */
    public WrapperPlayClientPickItemFromBlock(PacketEvent event) {
        super(event);
    }

    public Vector3i getBlockPos() {
        return blockPos;
    }
}

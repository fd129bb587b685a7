// Stand-in for packetevents' WrapperPlayServerAcknowledgeBlockChanges (library not available here).
package italy.mlsac.net.libs.packetevents.api.wrapper.play.server;

import italy.mlsac.net.libs.packetevents.api.event.PacketEvent;
import italy.mlsac.net.libs.packetevents.api.wrapper.PacketWrapper;

public class WrapperPlayServerAcknowledgeBlockChanges extends PacketWrapper<WrapperPlayServerAcknowledgeBlockChanges> {
    private int sequence;

    /**
     * sequence stays 0 here, while packetevents reads it from the packet.
     */
    public WrapperPlayServerAcknowledgeBlockChanges(PacketEvent event) {
        super(event);
    }

    public int getSequence() {
        return sequence;
    }
}

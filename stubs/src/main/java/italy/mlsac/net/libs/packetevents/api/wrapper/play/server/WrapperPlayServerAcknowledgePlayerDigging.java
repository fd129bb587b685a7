// Stand-in for packetevents' WrapperPlayServerAcknowledgePlayerDigging (library not available here).
package italy.mlsac.net.libs.packetevents.api.wrapper.play.server;

import italy.mlsac.net.libs.packetevents.api.event.PacketEvent;
import italy.mlsac.net.libs.packetevents.api.protocol.player.DiggingAction;
import italy.mlsac.net.libs.packetevents.api.util.Vector3i;
import italy.mlsac.net.libs.packetevents.api.wrapper.PacketWrapper;

public class WrapperPlayServerAcknowledgePlayerDigging extends PacketWrapper<WrapperPlayServerAcknowledgePlayerDigging> {
    private Vector3i blockPosition;
    private DiggingAction action;
    private boolean successful;

    /**
     * Fields keep their defaults here, while packetevents reads them from the packet.
     */
    public WrapperPlayServerAcknowledgePlayerDigging(PacketEvent event) {
        super(event);
    }

    public Vector3i getBlockPosition() {
        return blockPosition;
    }

    public DiggingAction getAction() {
        return action;
    }

    public boolean isSuccessful() {
        return successful;
    }
}

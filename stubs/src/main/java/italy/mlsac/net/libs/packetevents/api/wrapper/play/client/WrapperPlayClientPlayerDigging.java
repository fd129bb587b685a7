// Stand-in for packetevents' WrapperPlayClientPlayerDigging (library not available here).
package italy.mlsac.net.libs.packetevents.api.wrapper.play.client;

import italy.mlsac.net.libs.packetevents.api.event.PacketEvent;
import italy.mlsac.net.libs.packetevents.api.protocol.player.DiggingAction;
import italy.mlsac.net.libs.packetevents.api.util.Vector3i;
import italy.mlsac.net.libs.packetevents.api.wrapper.PacketWrapper;

public class WrapperPlayClientPlayerDigging extends PacketWrapper<WrapperPlayClientPlayerDigging> {
    private DiggingAction action;
    private Vector3i blockPosition;
    private int blockFaceId;
    private int sequence;

    /**
     * Fields keep their defaults (null or 0) here, while packetevents reads them from the packet.
     */
    public WrapperPlayClientPlayerDigging(PacketEvent event) {
        super(event);
    }

    public DiggingAction getAction() {
        return action;
    }

    public Vector3i getBlockPosition() {
        return blockPosition;
    }

    public int getBlockFaceId() {
        return blockFaceId;
    }

    public int getSequence() {
        return sequence;
    }
}

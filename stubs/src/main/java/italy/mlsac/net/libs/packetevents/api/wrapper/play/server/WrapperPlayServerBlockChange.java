// Stand-in for packetevents' WrapperPlayServerBlockChange (library not available here).
package italy.mlsac.net.libs.packetevents.api.wrapper.play.server;

import italy.mlsac.net.libs.packetevents.api.event.PacketEvent;
import italy.mlsac.net.libs.packetevents.api.protocol.world.states.WrappedBlockState;
import italy.mlsac.net.libs.packetevents.api.util.Vector3i;
import italy.mlsac.net.libs.packetevents.api.wrapper.PacketWrapper;

public class WrapperPlayServerBlockChange extends PacketWrapper<WrapperPlayServerBlockChange> {
    private Vector3i blockPosition;
    private WrappedBlockState blockState;

    /**
     * Fields keep their defaults here, while packetevents reads them from the packet.
     */
    public WrapperPlayServerBlockChange(PacketEvent event) {
        super(event);
    }

    public Vector3i getBlockPosition() {
        return blockPosition;
    }

    public WrappedBlockState getBlockState() {
        return blockState;
    }
}

// Stand-in for packetevents' WrapperPlayServerMultiBlockChange (library not available here).
package italy.mlsac.net.libs.packetevents.api.wrapper.play.server;

import italy.mlsac.net.libs.packetevents.api.event.PacketEvent;
import italy.mlsac.net.libs.packetevents.api.protocol.player.ClientVersion;
import italy.mlsac.net.libs.packetevents.api.protocol.world.states.WrappedBlockState;
import italy.mlsac.net.libs.packetevents.api.wrapper.PacketWrapper;

public class WrapperPlayServerMultiBlockChange extends PacketWrapper<WrapperPlayServerMultiBlockChange> {
    private EncodedBlock[] blocks;

    public WrapperPlayServerMultiBlockChange(PacketEvent event) {
        super(event);
    }

    public EncodedBlock[] getBlocks() {
        return blocks;
    }

    public record EncodedBlock(WrappedBlockState state, int x, int y, int z) {
        public int getX() {
            return x;
        }

        public int getY() {
            return y;
        }

        public int getZ() {
            return z;
        }

        /**
         * The version argument is ignored and the stored state comes back as is; packetevents
         * looks the block's global id up for that client version.
         */
        public WrappedBlockState getBlockState(ClientVersion version) {
            return state;
        }
    }
}

// Stand-in for packetevents' PacketReceiveEvent (library not available here).
package italy.mlsac.net.libs.packetevents.api.event;

import italy.mlsac.net.libs.packetevents.api.protocol.player.User;
import italy.mlsac.net.libs.packetevents.api.wrapper.PacketWrapper;

public class PacketReceiveEvent extends PacketEvent {
    public PacketReceiveEvent(User user, Object player, PacketWrapper<?> packet) {
        super(user, player, packet);
    }
}

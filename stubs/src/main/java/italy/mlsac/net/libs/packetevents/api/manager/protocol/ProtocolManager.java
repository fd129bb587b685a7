// Stand-in for packetevents' ProtocolManager (library not available here): users and packets go
// over standin.packets.ClientLink to the simulated clients.
package italy.mlsac.net.libs.packetevents.api.manager.protocol;

import italy.mlsac.net.libs.packetevents.api.protocol.player.User;
import italy.mlsac.net.libs.packetevents.api.wrapper.PacketWrapper;
import java.util.UUID;
import standin.packets.ClientLink;

public class ProtocolManager {
    public Object getChannel(UUID player) {
        User user = ClientLink.user(player);
        return user == null ? null : user.getChannel();
    }

    public User getUser(Object channel) {
        return ClientLink.userOf(channel);
    }

    public void sendPacket(Object channel, PacketWrapper<?> packet) {
        User user = getUser(channel);
        if (user != null) ClientLink.send(user, packet, false);
    }

    public void writePacketSilently(Object channel, PacketWrapper<?> packet) {
        User user = getUser(channel);
        if (user != null) ClientLink.send(user, packet, true);
    }

    public void receivePacketSilently(Object channel, Object buffer) {
        User user = getUser(channel);
        // The buffer must be a packet wrapper here, as event buffers are in this stub, while
        // packetevents takes a ByteBuf.
        if (user != null) ClientLink.apply(user, (PacketWrapper<?>) buffer);
    }
}

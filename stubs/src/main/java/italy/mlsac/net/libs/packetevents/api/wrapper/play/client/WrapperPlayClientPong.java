// Stand-in for packetevents' WrapperPlayClientPong (library not available here).
package italy.mlsac.net.libs.packetevents.api.wrapper.play.client;

import italy.mlsac.net.libs.packetevents.api.event.PacketEvent;
import italy.mlsac.net.libs.packetevents.api.protocol.packettype.PacketType;
import italy.mlsac.net.libs.packetevents.api.wrapper.PacketWrapper;

public class WrapperPlayClientPong extends PacketWrapper<WrapperPlayClientPong> {
    private int id;

    /**
     * id stays 0 here, while packetevents reads it from the packet.
     */
    public WrapperPlayClientPong(PacketEvent event) {
        super(event);
    }

    public WrapperPlayClientPong(int id) {
        super(PacketType.Play.Client.PONG);
        this.id = id;
    }

    public int getId() {
        return id;
    }
}

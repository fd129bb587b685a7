/*
 * Wraps the client's status request, which carries no fields: one constructor reads it from a
 * received packet event, the other builds one for sending, so read, write and copy have nothing to
 * do.
 */
package italy.mlsac.net.libs.packetevents.api.wrapper.status.client;

import italy.mlsac.net.libs.packetevents.api.event.PacketReceiveEvent;
import italy.mlsac.net.libs.packetevents.api.protocol.packettype.PacketType;
import italy.mlsac.net.libs.packetevents.api.wrapper.PacketWrapper;

public class WrapperStatusClientRequest extends PacketWrapper<WrapperStatusClientRequest> {

    public WrapperStatusClientRequest(PacketReceiveEvent event) {
        super(event);
    }

    public WrapperStatusClientRequest() {
        super(PacketType.Status.Client.REQUEST);
    }

    @Override
    public void read() {
    }

    @Override
    public void write() {
    }

    @Override
    public void copy(WrapperStatusClientRequest wrapper) {
    }
}

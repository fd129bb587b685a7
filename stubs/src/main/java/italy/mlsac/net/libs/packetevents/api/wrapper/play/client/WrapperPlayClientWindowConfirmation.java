// Stand-in for packetevents' WrapperPlayClientWindowConfirmation (library not available here).
package italy.mlsac.net.libs.packetevents.api.wrapper.play.client;

import italy.mlsac.net.libs.packetevents.api.event.PacketEvent;
import italy.mlsac.net.libs.packetevents.api.protocol.packettype.PacketType;
import italy.mlsac.net.libs.packetevents.api.wrapper.PacketWrapper;

public class WrapperPlayClientWindowConfirmation extends PacketWrapper<WrapperPlayClientWindowConfirmation> {
    private int windowId;
    private short actionId;
    private boolean accepted;

    /**
     * Fields stay default here, unlike packetevents, which reads the packet and has getters for
     * all three.
     */
    public WrapperPlayClientWindowConfirmation(PacketEvent event) {
        super(event);
    }

    public WrapperPlayClientWindowConfirmation(int windowId, short actionId, boolean accepted) {
        super(PacketType.Play.Client.WINDOW_CONFIRMATION);
        this.windowId = windowId;
        this.actionId = actionId;
        this.accepted = accepted;
    }

    public short getActionId() {
        return actionId;
    }
}

// Stand-in for packetevents' WrapperPlayServerWindowConfirmation (library not available here).
package italy.mlsac.net.libs.packetevents.api.wrapper.play.server;

import italy.mlsac.net.libs.packetevents.api.event.PacketEvent;
import italy.mlsac.net.libs.packetevents.api.protocol.packettype.PacketType;
import italy.mlsac.net.libs.packetevents.api.wrapper.PacketWrapper;

public class WrapperPlayServerWindowConfirmation extends PacketWrapper<WrapperPlayServerWindowConfirmation> {
    private int windowId;
    private short actionId;
    private boolean accepted;

    /**
     * Nothing here reads the fields from the event, unlike packetevents, and there is no
     * isAccepted() getter.
     */
    public WrapperPlayServerWindowConfirmation(PacketEvent event) {
        super(event);
    }

    public WrapperPlayServerWindowConfirmation(int windowId, short actionId, boolean accepted) {
        super(PacketType.Play.Server.WINDOW_CONFIRMATION);
        this.windowId = windowId;
        this.actionId = actionId;
        this.accepted = accepted;
    }

    public int getWindowId() {
        return windowId;
    }

    public short getActionId() {
        return actionId;
    }
}

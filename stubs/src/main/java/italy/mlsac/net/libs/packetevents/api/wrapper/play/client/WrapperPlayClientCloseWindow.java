// Stand-in for packetevents' WrapperPlayClientCloseWindow (library not available here).
package italy.mlsac.net.libs.packetevents.api.wrapper.play.client;

import italy.mlsac.net.libs.packetevents.api.event.PacketEvent;
import italy.mlsac.net.libs.packetevents.api.wrapper.PacketWrapper;

public class WrapperPlayClientCloseWindow extends PacketWrapper<WrapperPlayClientCloseWindow> {
    private int windowId;

    /**
     * windowId stays 0 here, while packetevents reads it from the packet.
     */
    public WrapperPlayClientCloseWindow(PacketEvent event) {
        super(event);
    }

    public int getWindowId() {
        return windowId;
    }
}

// Stand-in for packetevents' WrapperPlayServerCloseWindow (library not available here).
package italy.mlsac.net.libs.packetevents.api.wrapper.play.server;

import italy.mlsac.net.libs.packetevents.api.event.PacketEvent;
import italy.mlsac.net.libs.packetevents.api.wrapper.PacketWrapper;

public class WrapperPlayServerCloseWindow extends PacketWrapper<WrapperPlayServerCloseWindow> {
    private int windowId;

    /**
     * windowId stays 0 here, while packetevents reads it from the packet.
     */
    public WrapperPlayServerCloseWindow(PacketEvent event) {
        super(event);
    }

    public int getWindowId() {
        return windowId;
    }
}

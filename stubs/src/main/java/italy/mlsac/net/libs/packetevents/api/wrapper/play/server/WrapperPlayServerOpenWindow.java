// Stand-in for packetevents' WrapperPlayServerOpenWindow (library not available here).
package italy.mlsac.net.libs.packetevents.api.wrapper.play.server;

import italy.mlsac.net.libs.packetevents.api.event.PacketEvent;
import italy.mlsac.net.libs.packetevents.api.wrapper.PacketWrapper;

public class WrapperPlayServerOpenWindow extends PacketWrapper<WrapperPlayServerOpenWindow> {
    private int containerId;
    private int type;
    private String legacyType;

    public WrapperPlayServerOpenWindow(PacketEvent event) {
        super(event);
    }

    public int getContainerId() {
        return containerId;
    }

    public int getType() {
        return type;
    }

    public String getLegacyType() {
        return legacyType;
    }
}

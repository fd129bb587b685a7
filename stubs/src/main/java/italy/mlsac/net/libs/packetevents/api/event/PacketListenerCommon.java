// Stand-in for packetevents' PacketListenerCommon (library not available here).
package italy.mlsac.net.libs.packetevents.api.event;

/**
 * Lacks packetevents' user connect, login and disconnect callbacks.
 */
public abstract class PacketListenerCommon {
    private final PacketListenerPriority priority;

    protected PacketListenerCommon(PacketListenerPriority priority) {
        this.priority = priority;
    }

    public PacketListenerPriority getPriority() {
        return priority;
    }

    public void onPacketReceive(PacketReceiveEvent event) {}

    public void onPacketSend(PacketSendEvent event) {}
}

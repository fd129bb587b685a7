// Stand-in for packetevents' PacketListenerAbstract (library not available here).
package italy.mlsac.net.libs.packetevents.api.event;

public abstract class PacketListenerAbstract extends PacketListenerCommon {
    protected PacketListenerAbstract(PacketListenerPriority priority) {
        super(priority);
    }
}

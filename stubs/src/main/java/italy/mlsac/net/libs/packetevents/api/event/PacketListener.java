// Stand-in for packetevents' PacketListener (library not available here).
package italy.mlsac.net.libs.packetevents.api.event;

public interface PacketListener {
    default void onPacketReceive(PacketReceiveEvent event) {}

    default void onPacketSend(PacketSendEvent event) {}
}

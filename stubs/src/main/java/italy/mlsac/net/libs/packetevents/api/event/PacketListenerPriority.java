// Stand-in for packetevents' PacketListenerPriority (library not available here); listeners run in declaration order.
package italy.mlsac.net.libs.packetevents.api.event;

public enum PacketListenerPriority {
    LOWEST, LOW, NORMAL, HIGH, HIGHEST, MONITOR
}

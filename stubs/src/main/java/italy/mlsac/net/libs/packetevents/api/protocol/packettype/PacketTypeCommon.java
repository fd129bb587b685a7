// Stand-in for packetevents' PacketTypeCommon (library not available here).
package italy.mlsac.net.libs.packetevents.api.protocol.packettype;

public interface PacketTypeCommon {
}

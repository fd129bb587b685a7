/*
 * Listeners are registered per packet type and ListenerOrder, and each registration returns a
 * Registration. sender() sends packets, clients() answers per-player version questions and
 * serverVersion() gives the server's own version.
 */
package italy.mlsac.net.packet;

import italy.mlsac.net.platform.GameVersion;

/** The entry point for registering packet listeners and sending packets. */
public interface PacketLayer {

    <P extends InboundPacket> Registration onInbound(
            Class<P> packetType,
            ListenerOrder order,
            InboundListener<P> listener
    );

    <P extends OutboundPacket> Registration onOutbound(
            Class<P> packetType,
            ListenerOrder order,
            OutboundListener<P> listener
    );

    PacketSender sender();

    ClientVersions clients();

    GameVersion serverVersion();
}

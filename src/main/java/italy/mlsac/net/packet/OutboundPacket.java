/*
 * Closed set of server-to-client packets, each addressed to one viewer; some also implement
 * RewritableOutbound.
 */
package italy.mlsac.net.packet;

import java.util.UUID;

/** Server-to-client packets the packet layer exposes. */
public sealed interface OutboundPacket
        permits TransactionPingPacket, EntitySpawnPacket, EntityMovePacket, EntityDestroyPacket, ViewResetPacket,
        EntityMetadataPacket, PassengersPacket, PlayerPositionPacket {

    UUID viewer();
}

package italy.mlsac.net.packet;

import java.util.UUID;

/** Transaction ping sent to a viewer. */
public record TransactionPingPacket(UUID viewer, int id) implements OutboundPacket {}

package italy.mlsac.net.packet;

import java.util.UUID;

/** Reply to a transaction ping. */
public record PongPacket(UUID player, int id) implements InboundPacket {}

package italy.mlsac.net.packet;

import java.util.UUID;

/** The end of a client tick. */
public record ClientTickEndPacket(UUID player, long receivedNanos) implements InboundPacket {}

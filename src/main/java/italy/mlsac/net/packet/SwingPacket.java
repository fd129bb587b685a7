package italy.mlsac.net.packet;

import java.util.UUID;

/** An arm swing, with the hand used. */
public record SwingPacket(UUID player, long receivedNanos, boolean mainHand) implements InboundPacket {}

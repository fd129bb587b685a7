package italy.mlsac.net.packet;

import java.util.UUID;

/** The client's confirmation of a teleport. */
public record TeleportConfirmPacket(UUID player, int warpSequence) implements InboundPacket {}

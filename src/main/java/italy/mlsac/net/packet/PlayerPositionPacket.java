package italy.mlsac.net.packet;

import java.util.UUID;

/** Absolute player position sent by the server, with its teleport id. */
public record PlayerPositionPacket(UUID viewer, int teleportId) implements OutboundPacket {}

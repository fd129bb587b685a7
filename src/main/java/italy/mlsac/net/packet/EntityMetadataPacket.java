package italy.mlsac.net.packet;

import java.util.Optional;
import java.util.UUID;

/** Entity metadata, carrying the pose when one is present. */
public record EntityMetadataPacket(UUID viewer, int entityNumber, Optional<PoseKind> pose) implements OutboundPacket {}

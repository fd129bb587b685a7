package italy.mlsac.net.packet;

import java.util.UUID;

/** A movement packet for an entity, with its move kind, coordinates and ground flag. */
public record EntityMovePacket(
        UUID viewer,
        int entityNumber,
        MoveKind kind,
        double x,
        double y,
        double z,
        boolean grounded
) implements OutboundPacket {}

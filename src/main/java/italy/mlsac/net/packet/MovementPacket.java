package italy.mlsac.net.packet;

import java.util.UUID;

/** A player's movement, with the rotation and position flags telling which parts it carries. */
public record MovementPacket(
        UUID player,
        long receivedNanos,
        float yaw,
        float pitch,
        boolean carriesRotation,
        double x,
        double y,
        double z,
        boolean carriesPosition,
        boolean grounded,
        boolean cancelledEarlier
) implements InboundPacket {}

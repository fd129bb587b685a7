package italy.mlsac.net.packet;

import java.util.UUID;

/** An attack by the player on an entity. */
public record AttackPacket(UUID player, long receivedNanos, int entityNumber, boolean cancelledEarlier)
        implements InboundPacket {}

package italy.mlsac.net.packet;

import java.util.UUID;

/** A change of the player's held hotbar slot. */
public record HeldSlotPacket(UUID player, int slot) implements InboundPacket {}

/*
 * Closed set of client-to-server packets, each naming the player who sent it.
 */
package italy.mlsac.net.packet;

import java.util.UUID;

/** Client-to-server packets the packet layer exposes. */
public sealed interface InboundPacket
        permits MovementPacket, ClientTickEndPacket, TeleportConfirmPacket, SwingPacket, HeldSlotPacket,
        AttackPacket, PongPacket, PlayerActionPacket {

    UUID player();
}

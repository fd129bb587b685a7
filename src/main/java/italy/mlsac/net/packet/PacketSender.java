/*
 * Sends pings and virtual entity packets to a player, and replays or discards held inbound
 * packets. Many defaults fall back to a simpler required method and drop what it cannot carry.
 * Facing and looking variants lose yaw or pitch, the routed ping ignores its route, and the
 * announce methods map to spawn, move and removal. Callers can always use the richest variant, and
 * an implementation needs only the required methods.
 */
package italy.mlsac.net.packet;

import java.util.List;
import java.util.UUID;

public interface PacketSender {

    void sendTransactionPing(UUID player, int id);

    /** Route for repeated pings to the player; none by default. */
    default Object pingRoute(UUID player) {
        // The default routed ping ignores the route and sends by player, so a null route works
        // there.
        return null;
    }

    default void sendTransactionPing(Object route, UUID player, int id) {
        sendTransactionPing(player, id);
    }

    /**
     * Burst bracketing does nothing unless an implementation overrides it.
     */
    default void openPingBurst() {}

    default void closePingBurst() {}

    void spawnVirtual(UUID player, VirtualEntity entity);

    /** Spawns with the entity facing the supplied yaw. */
    default void spawnVirtualFacing(UUID player, VirtualEntity entity, float yaw) {
        spawnVirtual(player, entity);
    }

    void updateVirtualMetadata(UUID player, int entityNumber, List<MetadataEntry> entries);

    void setPassengers(UUID player, int mountNumber, int[] passengers);

    void destroyVirtual(UUID player, int... entityNumbers);

    void moveVirtual(UUID player, int entityNumber, double dx, double dy, double dz);

    default void moveVirtualFacing(UUID player, int entityNumber, double dx, double dy, double dz, float yaw) {
        moveVirtual(player, entityNumber, dx, dy, dz);
    }

    /** Moves and sets the rotation of the entity. */
    default void moveVirtualLooking(
            UUID player,
            int entityNumber,
            double dx,
            double dy,
            double dz,
            float yaw,
            float pitch
    ) {
        moveVirtualFacing(player, entityNumber, dx, dy, dz, yaw);
    }

    /** Teleports and sets the rotation of the entity. */
    default void teleportVirtualLooking(UUID player, int entityNumber, double x, double y, double z, float yaw, float pitch) {
        // The default drops yaw and pitch and only teleports.
        teleportVirtual(player, entityNumber, x, y, z);
    }

    /** Plays an entity event; does nothing by default. */
    default void playVirtualEvent(UUID player, int entityNumber, byte event) {}

    void teleportVirtual(UUID player, int entityNumber, double x, double y, double z);

    void rotateView(UUID player, float yaw, float pitch, int warpSequence);

    /**
     * Counterparts of InboundContext.hold(): a held packet is either replayed into the stream or
     * discarded.
     */
    void replay(HeldPacket held);

    void discard(HeldPacket held);

    boolean onNetworkThread(UUID player, Runnable task);

    /** Whether packets can still be sent to the player. */
    default boolean reachable(UUID player) {
        return true;
    }

    void flush(UUID player);

    default void announceEntity(UUID player, VirtualEntity entity) {
        spawnVirtual(player, entity);
    }

    default void announceMove(
            UUID player,
            int entityNumber,
            double dx,
            double dy,
            double dz,
            float yaw,
            float pitch,
            boolean grounded
    ) {
        // The default move announcement ignores rotation and the ground flag.
        moveVirtual(player, entityNumber, dx, dy, dz);
    }

    default void announceRemoval(UUID player, int... entityNumbers) {
        destroyVirtual(player, entityNumbers);
    }
}

/*
 * Reads incoming client packets at MONITOR priority and feeds movement, end-of-tick and
 * teleport-confirm events to the crystal sessions. Each packet is stamped once through PacketClock
 * and then routed by type: tick-end packets go on only for clients that send them, teleport
 * confirmations go on directly, and flying packets become Movement records. For client versions
 * that echo a placement, lastPlacement keeps each player's last accepted spot, even while no
 * session runs, so that repeats can be dropped. PlayerListener clears that state on quit.
 */
package italy.mlsac.net.crystal.listen;

import italy.mlsac.net.crystal.session.CrystalSessions;
import italy.mlsac.net.crystal.session.Movement;
import italy.mlsac.net.libs.packetevents.api.event.PacketListenerAbstract;
import italy.mlsac.net.libs.packetevents.api.event.PacketListenerPriority;
import italy.mlsac.net.libs.packetevents.api.event.PacketReceiveEvent;
import italy.mlsac.net.libs.packetevents.api.protocol.packettype.PacketType;
import italy.mlsac.net.libs.packetevents.api.protocol.player.ClientVersion;
import italy.mlsac.net.libs.packetevents.api.util.Vector3d;
import italy.mlsac.net.libs.packetevents.api.wrapper.play.client.WrapperPlayClientPlayerFlying;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.entity.Player;

public class RotationListener extends PacketListenerAbstract {

    /**
     * Squared-distance cutoff for a repeated spot: positions closer than 1e-7 over the combined
     * axes count as the same.
     */
    private static final double SAME_SPOT_SQUARED = 1e-14;

    private final CrystalSessions sessions;

    /**
     * Per player: last accepted x, y and z, plus a ground flag stored as 1.0 or 0.0 so it fits the
     * same double array.
     */
    private final Map<UUID, double[]> lastPlacement = new ConcurrentHashMap<>();

    public RotationListener(CrystalSessions sessions) {
        super(PacketListenerPriority.MONITOR);
        this.sessions = sessions;
    }

    @Override
    public void onPacketReceive(PacketReceiveEvent event) {
        // The timestamp is taken before any filtering, so every event forwarded from this packet
        // carries the same receive time.
        long receivedNanos = PacketClock.nanos(event);
        try {
            if (event.getPacketType() == PacketType.Play.Client.CLIENT_TICK_END) {
                if (sessions.noSessions()) return;
                Player player = (Player) event.getPlayer();
                // CLIENT_TICK_END is forwarded only when the client's version sends it (see
                // sendsTickEnd) and the player's session wants movement events.
                if (player != null && event.getUser() != null
                        && sendsTickEnd(event.getUser().getClientVersion())
                        && sessions.needsMovementEvents(player)) {
                    sessions.onClientTickEnd(player, receivedNanos);
                }
                return;
            }

            if (event.getPacketType() == PacketType.Play.Client.TELEPORT_CONFIRM) {
                if (sessions.noSessions()) return;
                Player player = (Player) event.getPlayer();
                if (player != null && sessions.needsMovementEvents(player)) {
                    sessions.onTeleportConfirm(player);
                }
                return;
            }

            if (!WrapperPlayClientPlayerFlying.isFlying(event.getPacketType())) return;

            ClientVersion version = event.getUser() == null ? null : event.getUser().getClientVersion();
            boolean echoes = echoesPlacement(version);
            // Echoing versions skip the noSessions shortcut so lastPlacement keeps tracking while
            // no session runs, and accepts already has the last spot when a session starts.
            if (!echoes && sessions.noSessions()) return;

            Player player = (Player) event.getPlayer();
            if (player == null) return;
            if (!echoes && !sessions.needsMovementEvents(player)) return;

            WrapperPlayClientPlayerFlying packet = new WrapperPlayClientPlayerFlying(event);

            // A packet judged a repeat is dropped here and never reaches the sessions.
            if (echoes && !accepts(player.getUniqueId(), version, packet, event.isCancelled())) return;

            // Checked again because echoing clients reach this point without the earlier
            // needsMovementEvents test.
            if (sessions.needsMovementEvents(player)) {
                Vector3d position = packet.getLocation().getPosition();
                sessions.onMovement(player, new Movement(receivedNanos,
                        packet.getLocation().getYaw(), packet.getLocation().getPitch(),
                        packet.hasRotationChanged(),
                        position.getX(), position.getY(), position.getZ(),
                        packet.hasPositionChanged(), event.isCancelled(),
                        packet.isOnGround()));
            }
        } catch (RuntimeException ignored) {
        }
    }

    // Drops a position-and-rotation packet that repeats the last accepted spot and ground state
    // for client versions that echo placements.
    private boolean accepts(UUID player, ClientVersion version,
                            WrapperPlayClientPlayerFlying packet, boolean cancelled) {
        // Rotation-only, ground-only and cancelled packets pass without touching lastPlacement, so
        // they never become the reference spot.
        if (!packet.hasPositionChanged() || cancelled) return true;
        Vector3d at = packet.getLocation().getPosition();
        double grounded = packet.isOnGround() ? 1.0 : 0.0;
        double[] last = lastPlacement.get(player);
        // Example: last is {10, 64, 10, 1.0}. A position-and-rotation packet at (10, 64, 10) on
        // the ground has squared distance 0, below the cutoff, so it is an echo and is rejected.
        // The same packet with onGround false differs in last[3], so it is accepted and stored.
        boolean echo = packet.hasRotationChanged() && echoesPlacement(version)
                && last != null && last[3] == grounded && squared(last, at) < SAME_SPOT_SQUARED;
        // Only accepted spots are stored; a rejected echo leaves the earlier entry as the
        // reference.
        if (!echo) lastPlacement.put(player, new double[]{at.getX(), at.getY(), at.getZ(), grounded});
        return !echo;
    }

    private static double squared(double[] last, Vector3d at) {
        double dx = last[0] - at.getX();
        double dy = last[1] - at.getY();
        double dz = last[2] - at.getZ();
        return dx * dx + dy * dy + dz * dz;
    }

    /**
     * True from 1.17 up to but not including 1.21; null and UNKNOWN versions count as not echoing.
     */
    private static boolean echoesPlacement(ClientVersion version) {
        return version != null && version != ClientVersion.UNKNOWN
                && version.isNewerThanOrEquals(ClientVersion.V_1_17)
                && version.isOlderThan(ClientVersion.V_1_21);
    }

    /**
     * True for 1.21.2 and newer; null and UNKNOWN give false, so no tick-end events are forwarded
     * for them.
     */
    static boolean sendsTickEnd(ClientVersion version) {
        return version != null && version != ClientVersion.UNKNOWN
                && version.isNewerThanOrEquals(ClientVersion.V_1_21_2);
    }

    /**
     * Removes the player's reference spot, so a returning player starts with no prior placement to
     * match against.
     */
    public void handlePlayerQuit(Player player) {
        lastPlacement.remove(player.getUniqueId());
    }
}

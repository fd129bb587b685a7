package italy.mlsac.net.suppression.server.bukkit.motion;

import italy.mlsac.net.packet.PacketSender;

import org.bukkit.entity.Player;

/**
 * Turns the view by a rotated position-sync packet, the standard way a server steers a client's
 * camera.
 */
public final class PositionSyncTurn implements ViewTurn {

    private final PacketSender sender;

    /**
     * Sends the rotated position-sync packet through the given transport.
     *
     * @param sender transmits the client-bound packet
     */
    public PositionSyncTurn(final PacketSender sender) {
        this.sender = sender;
    }

    @Override
    public void turn(final Player player, final int syncId, final double yawDelta, final double pitchDelta) {
        // The deltas are narrowed to float and passed as deltas, not absolute angles, together
        // with the syncId.
        this.sender.rotateView(player.getUniqueId(), (float) yawDelta, (float) pitchDelta, syncId);
    }
}

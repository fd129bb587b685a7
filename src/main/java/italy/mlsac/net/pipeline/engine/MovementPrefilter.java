/*
 * Drops movement packets that repeat the last remembered spot from clients with a version from
 * 1.17.0 up to, but not including, 1.21.0, and passes everything else. One LastPlacement per
 * player is updated only by accepted positional packets, so a run of repeats is compared against
 * the last accepted spot.
 */
package italy.mlsac.net.pipeline.engine;

import italy.mlsac.net.pipeline.environment.PlayerConnections;
import italy.mlsac.net.pipeline.input.MovementPacket;
import italy.mlsac.net.pipeline.player.ClientVersion;
import italy.mlsac.net.pipeline.player.VersionNames;

import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

final class MovementPrefilter
{
    /**
     * Squared bound, so spots within 1e-7 units match; for example, a 5e-8 shift on x gives
     * 2.5e-15, below it.
     */
    private static final double SAME_SPOT_SQUARED = 1.0E-14;

    private static final ClientVersion FIRST_ECHOING = ClientVersion.of(1, 17, 0);

    private static final ClientVersion FIRST_FIXED = ClientVersion.of(1, 21, 0);

    private final PlayerConnections connections;

    private final VersionNames versions;

    private final Map<UUID, LastPlacement> lastPoints = new ConcurrentHashMap<>();

    MovementPrefilter(PlayerConnections connections, VersionNames versions)
    {
        this.connections = connections;
        this.versions = versions;
    }

    boolean accepts(MovementPacket packet)
    {
        // Packets without a position, or already cancelled, pass without touching the stored
        // placement.
        if (!packet.carriesPosition() || packet.cancelled()) return true;
        UUID player = packet.player();
        LastPlacement last = lastPoints.get(player);
        // Dropping needs rotation, a version in range, a stored placement and matching ground
        // state and position, so a player's first positional packet is never dropped and echoes
        // leave the stored spot unchanged.
        boolean echo = packet.carriesRotation()
                && echoesPlacement(player)
                && last != null && last.repeatedBy(packet);
        if (!echo)
        {
            if (last == null) lastPoints.put(player, new LastPlacement(packet));
            else last.remember(packet);
        }
        return !echo;
    }

    void forget(UUID player)
    {
        lastPoints.remove(player);
    }

    private boolean echoesPlacement(UUID player)
    {
        // A version name that fails to parse counts as not echoing.
        Optional<ClientVersion> version = versions.parse(connections.clientVersionName(player));
        return version.isPresent()
                && version.get().compareTo(FIRST_ECHOING) >= 0
                && version.get().compareTo(FIRST_FIXED) < 0;
    }

    private static final class LastPlacement
    {
        private double x;

        private double y;

        private double z;

        private boolean grounded;

        LastPlacement(MovementPacket packet)
        {
            remember(packet);
        }

        void remember(MovementPacket packet)
        {
            this.x = packet.x();
            this.y = packet.y();
            this.z = packet.z();
            this.grounded = packet.grounded();
        }

        boolean repeatedBy(MovementPacket packet)
        {
            // A changed grounded flag alone makes the packet new, even at the same spot.
            if (grounded != packet.grounded()) return false;
            double dx = x - packet.x();
            double dy = y - packet.y();
            double dz = z - packet.z();
            return dx * dx + dy * dy + dz * dz < SAME_SPOT_SQUARED;
        }
    }
}

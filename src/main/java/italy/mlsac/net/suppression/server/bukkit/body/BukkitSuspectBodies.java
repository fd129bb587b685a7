package italy.mlsac.net.suppression.server.bukkit.body;

import italy.mlsac.net.suppression.server.SuspectBodies;
import italy.mlsac.net.suppression.server.SuspectBody;

import java.util.Optional;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

/**
 * Resolves a suspect by UUID against the live server. A player who is not online is simply
 * absent.
 */
public final class BukkitSuspectBodies implements SuspectBodies {

    private final ItemOwnerLock ownerLock;

    public BukkitSuspectBodies(ItemOwnerLock ownerLock) {
        this.ownerLock = ownerLock;
    }

    @Override
    public Optional<SuspectBody> bodyOf(UUID player) {
        // Both null and not-online give empty, so callers never get a body for someone who is off
        // the server.
        Player live = Bukkit.getPlayer(player);
        return live == null || !live.isOnline()
                ? Optional.empty()
                : Optional.of(new BukkitSuspectBody(live, ownerLock));
    }
}

package italy.mlsac.net.pipeline.server;

import italy.mlsac.net.clock.Clock;
import italy.mlsac.net.region.BlockPosition;
import italy.mlsac.net.region.RegionExemptions;

import java.util.Arrays;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Player;

/**
 * Evaluates each player's block position against the region exemptions.
 *
 * <p>Each player is evaluated once every {@link #SPACING_TICKS} ticks, on a tick chosen by the hash of its id so
 * players are spread over the interval. A player seen for the first time is evaluated at once.
 */
public final class RegionPatrol implements PlayerTickWork {

    /**
     * A player runs when (id hash + tick) mod 20 is 0, which is once every 20 ticks.
     */
    static final int SPACING_TICKS = 20;
    static final String CHECK_PURPOSE = "region.check";

    /**
     * A power of two, so the identity hash can be masked straight into a slot index.
     */
    private static final int SEEN_SLOTS = 512;

    private final RegionExemptions regions;
    private final Clock clock;
    private final Set<UUID> watched = ConcurrentHashMap.newKeySet();
    /**
     * Recently seen player objects, slotted by identity hash, so a player already in its slot skips the lookup in
     * {@link #watched}.
     */
    private final Player[] seen = new Player[SEEN_SLOTS];

    public RegionPatrol(RegionExemptions regions, Clock clock) {
        this.regions = regions;
        this.clock = clock;
    }

    @Override
    public void perform(Player player, long tick) {
        UUID id = player.getUniqueId();
        // Keeps the low 9 bits: an identity hash of 1000 lands in slot 1000 & 511 = 488.
        int slot = System.identityHashCode(player) & (SEEN_SLOTS - 1);
        // Short-circuits, so the set is consulted only when the slot holds another object. add
        // returns false for an id already present, so each id counts as a first sight only once.
        boolean firstSight = seen[slot] != player && !watched.contains(id) && watched.add(id);
        seen[slot] = player;
        // floorMod keeps a negative sum in 0..19: hash -7 at tick 27 gives 20 mod 20 = 0, so the
        // player runs; at tick 0 it gives 13, so it skips.
        if (!firstSight && Math.floorMod(id.hashCode() + tick, SPACING_TICKS) != 0) {
            return;
        }
        Location at = player.getLocation();
        World world = player.getWorld();
        regions.evaluate(
                id,
                new BlockPosition(world.getUID(), world.getName(), at.getBlockX(), at.getBlockY(), at.getBlockZ()),
                clock.wallMillis(CHECK_PURPOSE));
    }

    @Override
    public void forget(UUID player) {
        watched.remove(player);
        // Every slot is cleared so no reference to a departed player object is kept.
        java.util.Arrays.fill(seen, null);
    }
}

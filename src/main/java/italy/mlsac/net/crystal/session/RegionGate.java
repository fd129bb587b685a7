/*
 * Decides, player by player, whether a capture session should start, stop or be left alone.
 * decideOne evaluates each player only once per 20 calls and records the player's latest position
 * in spots, which nearOther scans for another player in the same world within the radius. A player
 * is eligible when their session's combat counter has grown since the last evaluation, or when
 * they are near someone and carry one of the configured items. A session stops when the world or
 * place predicate refuses the player, or when no eligible evaluation has happened for idleNanos.
 * forget removes every entry the gate keeps for a player.
 */
package italy.mlsac.net.crystal.session;

import java.util.Collection;
import java.util.EnumSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public final class RegionGate {

    public enum Decision {
        NOTHING,
        START,
        STOP
    }

    private static final int HOTBAR = 9;

    /**
     * Positions older than this, relative to the evaluating player's own timestamp, are ignored by
     * the proximity check.
     */
    private static final long STALE_NANOS = 3_000_000_000L;

    private final double radius;

    private final long idleNanos;

    private final Set<Material> items;

    /**
     * Last known position per player id, written by decideOne and read by nearOther for all other
     * players.
     */
    private final Map<UUID, Spot> spots = new ConcurrentHashMap<>();

    /**
     * Timestamp of each player's most recent eligible evaluation, used for the idle timeout.
     */
    private final Map<UUID, Long> lastEligible = new ConcurrentHashMap<>();

    /**
     * Combat-action count seen at the last evaluation, keyed by session id rather than player id.
     */
    private final Map<UUID, Long> combatSeen = new ConcurrentHashMap<>();

    /**
     * Player id to current session id, so forget can clear the combatSeen entry.
     */
    private final Map<UUID, UUID> sessionIds = new ConcurrentHashMap<>();

    private final Map<UUID, Long> ticks = new ConcurrentHashMap<>();

    /**
     * Radius is clamped to at least 1 and the idle time to at least 0; item keys that
     * Material.matchMaterial does not recognise are dropped.
     */
    public RegionGate(double radius, long idleNanos, Collection<String> itemKeys) {
        this.radius = Math.max(1.0, radius);
        this.idleNanos = Math.max(0L, idleNanos);
        Set<Material> found = EnumSet.noneOf(Material.class);
        for (String key : itemKeys) {
            Material material = Material.matchMaterial(key);
            if (material != null) {
                found.add(material);
            }
        }
        this.items = found;
    }

    public Decision decideOne(Player player, CrystalSession session, long nanos,
            Predicate<String> worldAllowed,
            Predicate<UUID> placeAllowed) {
        UUID id = player.getUniqueId();
        // Per-player call counter that starts at 1; adding the id's hash to it in the next check
        // spreads evaluations of different players across the 20 calls.
        long tick = ticks.merge(id, 1L, Long::sum);
        // Each player is evaluated once every 20 calls, staggered by id.
        if (Math.floorMod(tick + id.hashCode(), 20) != 0) {
            return Decision.NOTHING;
        }

        final Spot spot;
        final String worldKey;
        try {
            Location loc = player.getLocation();
            World world = player.getWorld();
            worldKey = world.getName();
            spot = new Spot(world.getUID(), loc.getX(), loc.getY(), loc.getZ(), nanos);
        } catch (RuntimeException | LinkageError e) {
            return Decision.NOTHING;
        }
        // The position is stored before the place check, so this player still counts as nearby for
        // others even when their own place is closed.
        spots.put(id, spot);

        boolean placeOpen = worldAllowed.test(worldKey) && placeAllowed.test(id);
        boolean active = session != null;
        // When the world or place is refused, eligibility and session tracking are cleared, and
        // STOP is returned only if a session exists.
        if (!placeOpen) {
            lastEligible.remove(id);
            sessionIds.remove(id);
            if (active) {
                combatSeen.remove(session.getSessionId());
            }
            return active ? Decision.STOP : Decision.NOTHING;
        }

        boolean eligible = false;
        if (active) {
            long combat = session.combatActions();
            // Eligible only if the counter grew since the previous evaluation; at the first
            // evaluation of a session, any count above zero qualifies.
            Long seen = combatSeen.put(session.getSessionId(), combat);
            sessionIds.put(id, session.getSessionId());
            eligible = combat > (seen == null ? 0L : seen);
        }
        // The proximity and item check runs only when combat has not already made the player
        // eligible.
        if (!eligible && nearOther(id, spot) && kit(player)) {
            eligible = true;
        }
        if (eligible) {
            lastEligible.put(id, nanos);
        }

        if (!active) {
            return eligible ? Decision.START : Decision.NOTHING;
        }
        // Without a recorded eligible time, the session start is used. For example, with idleNanos
        // of 10 s and the last eligible evaluation 5 s in, an evaluation at 15.2 s gives 10.2 s
        // and STOP; since evaluation is throttled, a stop comes at the first evaluated call after
        // the limit.
        long since = lastEligible.getOrDefault(id, session.getStartNanos());
        if (nanos - since >= idleNanos) {
            lastEligible.remove(id);
            combatSeen.remove(session.getSessionId());
            sessionIds.remove(id);
            return Decision.STOP;
        }
        return Decision.NOTHING;
    }

    public void forget(UUID id) {
        spots.remove(id);
        lastEligible.remove(id);
        ticks.remove(id);
        UUID sessionId = sessionIds.remove(id);
        if (sessionId != null) {
            combatSeen.remove(sessionId);
        }
    }

    /**
     * Compares squared distances to avoid a square root; for example, radius 4 gives r2 = 16, and
     * an offset of (2, 0, 3) gives 13, which counts as near. Only spots more than STALE_NANOS
     * older than this player's are skipped; newer ones are always considered.
     */
    private boolean nearOther(UUID self, Spot me) {
        double r2 = radius * radius;
        for (Map.Entry<UUID, Spot> entry : spots.entrySet()) {
            Spot other = entry.getValue();
            if (entry.getKey().equals(self) || !other.world().equals(me.world())) {
                continue;
            }
            if (me.at() - other.at() > STALE_NANOS) {
                continue;
            }
            double dx = other.x() - me.x();
            double dy = other.y() - me.y();
            double dz = other.z() - me.z();
            if (dx * dx + dy * dy + dz * dz <= r2) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks hotbar slots 0 to 8, then the off hand; any error while reading the inventory counts
     * as not carrying the kit.
     */
    private boolean kit(Player player) {
        try {
            PlayerInventory inventory = player.getInventory();
            for (int slot = 0; slot < HOTBAR; slot++) {
                ItemStack item = inventory.getItem(slot);
                if (item != null && items.contains(item.getType())) {
                    return true;
                }
            }
            ItemStack off = inventory.getItemInOffHand();
            return off != null && items.contains(off.getType());
        } catch (RuntimeException | LinkageError e) {
            return false;
        }
    }

    /**
     * Position of a player in a world, with the nanosecond time it was recorded.
     */
    private record Spot(UUID world, double x, double y, double z, long at) {
    }
}

/*
 * Decides, once per call (one call per tick), which players start or stop Crystal sessions,
 * checking one of SLICES buckets each time, so each player is checked about once every 20 calls.
 * On slice 0 it re-buckets players by UUID hash, drops state for players and sessions that are
 * gone, and rebuilds a per-world spatial hash from the positions stored during the previous cycle;
 * nearOther() searches that hash. lastEligible per player and combatSeen per session id carry
 * state between checks. The caller acts on the returned Decision.
 */
package italy.mlsac.net.crystal.session;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

/**
 * The combat gate that decides which players record Crystal sessions.
 *
 * <p>A check is <b>eligible</b> when the player's session counted a new
 * combat action since the last check, or the player is within the radius of
 * another player while holding a configured item in the hotbar or off hand.
 * Eligibility starts a session; a session closes only after the idle time
 * passes with no eligibility, or when the world or place rules no longer
 * allow it.
 */
public final class CombatGate {
    public static final String REASON_IDLE = "idle";

    /** Hotbar slots checked for a combat item. */
    private static final int HOTBAR = 9;

    /** Players are spread over this many ticks; positions rebuild once per cycle. */
    public static final int SLICES = 20;

    public record Decision(List<Player> start, List<UUID> stop) {
    }

    /**
     * Bucket entries use null world and zero coordinates; only locate() produces Spots with a real
     * position.
     */
    private record Spot(Player player, UUID id, UUID world, String worldName, double x, double y, double z) {
    }

    private final double radius;
    private final long idleNanos;
    private final Set<Material> items;

    private final Map<UUID, Long> lastEligible = new HashMap<>();
    private final Map<UUID, Long> combatSeen = new HashMap<>();

    private final Map<UUID, Spot> spots = new HashMap<>();
    /**
     * World UUID, then cell key, then the spots in that cell; replaced whole on each rebuild.
     */
    private Map<UUID, Map<Long, List<Spot>>> grid = Map.of();
    private final List<List<Spot>> buckets = new ArrayList<>();
    /**
     * Counts decide() calls and picks the slice.
     */
    private long ticks;

    private long checks;
    private long kitChecks;
    private long started;
    private long stopped;

    public CombatGate(double radius, long idleNanos, Collection<String> itemKeys) {
        // The radius is floored at 1.0 so cell division never uses zero, and a negative idle time
        // becomes 0.
        this.radius = Math.max(1.0, radius);
        this.idleNanos = Math.max(0L, idleNanos);
        Set<Material> found = EnumSet.noneOf(Material.class);
        for (String key : itemKeys) {
            // Unknown keys are ignored, so the set may be empty, and then kit() is never true.
            Material m = Material.matchMaterial(key);
            if (m != null) {
                found.add(m);
            }
        }
        this.items = found;
        for (int i = 0; i < SLICES; i++) {
            buckets.add(new ArrayList<>());
        }
    }

    /**
     * Checks this tick's slice of players and returns the players whose
     * sessions should start and the ids whose sessions should stop.
     */
    public Decision decide(Collection<? extends Player> online, CrystalSessions sessions, long now,
                           Predicate<String> worldAllowed, Predicate<UUID> placeAllowed) {
        // For example ticks 0 gives slice 0 (with a rebuild), and ticks 21 gives slice 1.
        int slice = (int) (ticks++ % SLICES);
        if (slice == 0) {
            // Rebuilding before the slice is checked means the grid holds positions recorded
            // during the previous cycle, so neighbours may be up to one cycle stale.
            rebuild(online, sessions);
        }
        List<Player> start = new ArrayList<>(2);
        List<UUID> stop = new ArrayList<>(2);
        for (Spot b : buckets.get(slice)) {
            Player p = b.player();
            UUID id = b.id();
            Spot s = locate(p, id);
            if (s == null) {
                continue;
            }
            checks++;
            // The fresh position feeds the next rebuild; nearOther() below still searches the grid
            // from the last rebuild.
            spots.put(id, s);
            CrystalSession session = sessions.getSession(id);
            // A player without a session who breaks the rules is just skipped here, and no stop is
            // issued.
            if (!worldAllowed.test(s.worldName()) || !placeAllowed.test(id)) {
                // The rules no longer allow a running session: stop it now.
                if (session != null) {
                    stop.add(id);
                    lastEligible.remove(id);
                    stopped++;
                }
                continue;
            }
            boolean eligible = false;
            if (session != null) {
                // Any combat action since the last check counts, regardless of held items.
                long combat = session.combatActions();
                // Keyed by session id, so a new session starts from 0: seen 3 and now 5 counts as
                // eligible, while 5 and 5 does not.
                Long seen = combatSeen.put(session.getSessionId(), combat);
                eligible = combat > (seen == null ? 0L : seen);
            }
            // The inventory is only read when another player is in range.
            if (!eligible && nearOther(s)) {
                kitChecks++;
                eligible = kit(p);
            }
            if (eligible) {
                lastEligible.put(id, now);
            }
            if (session == null) {
                if (eligible) {
                    start.add(p);
                    started++;
                }
                continue;
            }
            // A session that was never eligible measures idle time from its start.
            long since = lastEligible.getOrDefault(id, session.getStartNanos());
            // With 30 s idle, a session last eligible 31 s ago stops here; now must be on the same
            // nanosecond clock as the session's start.
            if (now - since >= idleNanos) {
                stop.add(id);
                lastEligible.remove(id);
                stopped++;
            }
        }
        return new Decision(start, stop);
    }

    /**
     * An offline player, or any error while reading, gives null, and that player is skipped for
     * this check.
     */
    private Spot locate(Player p, UUID id) {
        try {
            if (!p.isOnline()) {
                return null;
            }
            Location l = p.getLocation();
            World world = p.getWorld();
            return new Spot(p, id, world.getUID(), world.getName(), l.getX(), l.getY(), l.getZ());
        } catch (RuntimeException | LinkageError e) {
            return null;
        }
    }

    private void rebuild(Collection<? extends Player> online, CrystalSessions sessions) {
        Set<UUID> present = new HashSet<>();
        for (List<Spot> b : buckets) {
            b.clear();
        }
        for (Player p : online) {
            try {
                UUID id = p.getUniqueId();
                present.add(id);
                // floorMod keeps the index in 0..19 even for negative hashes, and a player lands
                // in the same bucket each cycle.
                buckets.get(Math.floorMod(id.hashCode(), SLICES))
                    .add(new Spot(p, id, null, null, 0, 0, 0));
            } catch (RuntimeException | LinkageError ignored) {
                // Skip players that fail while being read.
            }
        }
        // lastEligible and spots are trimmed to online players, and combatSeen to active sessions,
        // so none of them grows with departed players.
        spots.keySet().retainAll(present);
        lastEligible.keySet().retainAll(present);
        Set<UUID> sessionIds = new HashSet<>();
        for (CrystalSession s : sessions.getActiveSessions()) {
            sessionIds.add(s.getSessionId());
        }
        combatSeen.keySet().retainAll(sessionIds);
        Map<UUID, Map<Long, List<Spot>>> cells = new HashMap<>();
        for (Spot s : spots.values()) {
            cells.computeIfAbsent(s.world(), w -> new HashMap<>())
                .computeIfAbsent(cell(s.x(), s.z()), k -> new ArrayList<>())
                .add(s);
        }
        this.grid = cells;
    }

    private long cell(double x, double z) {
        long cx = (long) Math.floor(x / radius);
        long cz = (long) Math.floor(z / radius);
        // Packs cx into the high 32 bits and cz into the low 32 bits; with radius 8, x = -1 gives
        // cx = -1.
        return (cx << 32) ^ (cz & 0xFFFFFFFFL);
    }

    private boolean nearOther(Spot s) {
        Map<Long, List<Spot>> world = grid.get(s.world());
        if (world == null) {
            return false;
        }
        long cx = (long) Math.floor(s.x() / radius);
        long cz = (long) Math.floor(s.z() / radius);
        double r2 = radius * radius;
        // Since a cell is one radius wide, the 3 by 3 block of cells holds every spot within the
        // radius horizontally. The check below also counts the vertical distance.
        for (long dx = -1; dx <= 1; dx++) {
            for (long dz = -1; dz <= 1; dz++) {
                List<Spot> near = world.get(((cx + dx) << 32) ^ ((cz + dz) & 0xFFFFFFFFL));
                if (near == null) {
                    continue;
                }
                for (Spot o : near) {
                    // Skips the player's own spot.
                    if (o.id().equals(s.id())) {
                        continue;
                    }
                    double ddx = o.x() - s.x();
                    double ddy = o.y() - s.y();
                    double ddz = o.z() - s.z();
                    if (ddx * ddx + ddy * ddy + ddz * ddz <= r2) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Checks hotbar slots 0 to 8, then the off hand; any error while reading counts as not holding
     * an item.
     */
    private boolean kit(Player p) {
        try {
            PlayerInventory inv = p.getInventory();
            for (int slot = 0; slot < HOTBAR; slot++) {
                if (holds(inv.getItem(slot))) {
                    return true;
                }
            }
            return holds(inv.getItemInOffHand());
        } catch (RuntimeException | LinkageError e) {
            return false;
        }
    }

    private boolean holds(ItemStack item) {
        return item != null && items.contains(item.getType());
    }

    public Map<String, Object> stats() {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("radius", radius);
        m.put("idle_seconds", idleNanos / 1.0e9);
        m.put("items", items.toString());
        m.put("checks", checks);
        m.put("kit_checks", kitChecks);
        m.put("started", started);
        m.put("stopped", stopped);
        return m;
    }
}

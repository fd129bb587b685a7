package italy.mlsac.net.crystal.windows;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The latest known state of every tracked enemy, keyed by entity id and only ever overwritten, so the
 * index is bounded by the number of entities rather than by the number of observations.
 */
final class Enemies {

    /** Past this many entries {@link #other} refuses new ids and still updates known ones. */
    static final int MAX = 128;

    /** How many ticks an entity may lag behind the player's latest tick and still count as current. */
    static final long STALE_TICKS = 1;

    /** Entities this many ticks behind the player are dropped when the index grows. */
    static final long FORGET_TICKS = 40;

    /** One tracked entity, enough to recompute its distance from anywhere. */
    record Enemy(int id, double x, double y, double z, double width, double height, double dist, boolean valid, long tick) {

        /** Distance from a point to this entity's bounding box, zero inside it. */
        double boxDistance(double px, double py, double pz) {
            // A missing or non-positive width falls back to 0.6 and height to 1.8. The box is
            // centred on x and z and rises from y.
            double hw = (Double.isFinite(width) && width > 0 ? width : 0.6) / 2;
            double h = Double.isFinite(height) && height > 0 ? height : 1.8;
            // Per axis this is the gap to the nearer face, zero inside. With x = 0, width 0.6 and
            // px = 1, dx = 1 - 0.3 = 0.7.
            double dx = Math.max(Math.max(x - hw - px, 0), px - (x + hw));
            double dy = Math.max(Math.max(y - py, 0), py - (y + h));
            double dz = Math.max(Math.max(z - hw - pz, 0), pz - (z + hw));
            return Math.sqrt(dx * dx + dy * dy + dz * dz);
        }
    }

    record Near(int id, double dist) {}

    private final Map<Integer, Enemy> byId = new HashMap<>();
    /**
     * MIN_VALUE means no player signal has arrived yet. Until one does, current() rejects every
     * entity.
     */
    private long selfTick = Long.MIN_VALUE;
    private boolean hasSelf;
    private double sx, sy, sz;
    private double sw = 0.6;

    void self(Signal s) {
        // The tick advances even when the position is not finite. In that case the last finite
        // position and width are kept.
        selfTick = s.serverTick;
        if (Double.isFinite(s.x) && Double.isFinite(s.y) && Double.isFinite(s.z)) {
            hasSelf = true;
            sx = s.x; sy = s.y; sz = s.z;
            sw = Double.isFinite(s.width) && s.width > 0 ? s.width : 0.6;
        }
        // Pruning runs only past 16 entries. With selfTick 100, entries with a tick below 60 are
        // dropped.
        if (byId.size() > 16) {
            Iterator<Enemy> it = byId.values().iterator();
            while (it.hasNext()) if (it.next().tick() < selfTick - FORGET_TICKS) it.remove();
        }
    }

    void other(Signal s) {
        if (s.entityId < 0) return;
        // When full, known ids still update. New ids are dropped until pruning in self() frees
        // room.
        if (byId.size() >= MAX && !byId.containsKey(s.entityId)) return;
        boolean valid = s.alive && s.gameMode != 3 && Double.isFinite(s.x) && Double.isFinite(s.y) && Double.isFinite(s.z);
        // Invalid entities are stored too. They overwrite an earlier valid state and still occupy
        // an entry.
        byId.put(s.entityId, new Enemy(s.entityId, s.x, s.y, s.z, s.width, s.height, s.dist, valid, s.serverTick));
    }

    void clear() {
        byId.clear();
    }

    boolean hasSelf() {
        return hasSelf;
    }

    double selfX() { return sx; }

    double selfY() { return sy; }

    double selfZ() { return sz; }

    double selfWidth() { return sw; }

    /**
     * With STALE_TICKS 1 and selfTick 100, entities at tick 99 or later count as current.
     */
    private boolean current(Enemy e) {
        // valid, and not older than the player's latest tick by more than STALE_TICKS
        return e.valid() && selfTick != Long.MIN_VALUE && e.tick() >= selfTick - STALE_TICKS;
    }

    /** Current enemies whose recorded distance is within the radius, nearest first, ties by id. */
    List<Near> within(double radius) {
        List<Near> out = new ArrayList<>();
        for (Enemy e : byId.values()) {
            // This uses the distance recorded on the signal, not a recomputed box distance. NaN
            // distances are left out.
            if (!current(e) || !Double.isFinite(e.dist()) || e.dist() > radius) continue;
            out.add(new Near(e.id(), e.dist()));
        }
        // The id tie-break makes the order independent of HashMap iteration order.
        out.sort((a, b) -> a.dist() != b.dist() ? Double.compare(a.dist(), b.dist()) : Integer.compare(a.id(), b.id()));
        return out;
    }

    Near nearest(double radius) {
        List<Near> all = within(radius);
        // Returns null when no current enemy is within the radius.
        return all.isEmpty() ? null : all.get(0);
    }

    /** Nearest current enemy by bounding-box distance to an arbitrary point rather than the player. */
    Near nearestToPoint(double px, double py, double pz, double radius) {
        Near best = null;
        for (Enemy e : byId.values()) {
            if (!current(e)) continue;
            double d = e.boxDistance(px, py, pz);
            // This uses the same tie-break as within(): at equal distance the lower id wins.
            if (d <= radius && (best == null || d < best.dist() || d == best.dist() && e.id() < best.id())) {
                best = new Near(e.id(), d);
            }
        }
        return best;
    }

}

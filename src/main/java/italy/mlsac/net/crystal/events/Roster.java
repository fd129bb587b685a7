package italy.mlsac.net.crystal.events;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Entities known on this connection, with the spawn and destroy stimuli whose
 * acknowledged probes settle them.
 *
 * <p>Live and former tables are bounded and drop their eldest entries. Not
 * thread-safe.
 */
public final class Roster {

    public static final class Tracked {
        final int id;
        final int entityClass;
        final double x;
        final double y;
        final double z;
        final boolean seeded;
        /** The stimulus of the spawn, null when seeded. */
        final Stimulus spawn;
        /** The destroy stimulus once removal was recorded. */
        Stimulus destroy;
        boolean destroyed;

        Tracked(int id, int entityClass, double x, double y, double z, boolean seeded, Stimulus spawn) {
            this.id = id;
            this.entityClass = entityClass;
            this.x = x;
            this.y = y;
            this.z = z;
            this.seeded = seeded;
            this.spawn = spawn;
        }

        /** Entity family code. */
        public int entityClass() { return entityClass; }
        public double x() { return x; }
        public double y() { return y; }
        public double z() { return z; }
    }

    public static final int MAX_LIVE = 4096;
    public static final int MAX_FORMER = 1024;

    private final Map<Integer, Tracked> live = bounded(MAX_LIVE);
    private final Map<Integer, Tracked> former = bounded(MAX_FORMER);

    private static Map<Integer, Tracked> bounded(int max) {
        // Insertion order (accessOrder false): a put on an existing key does not move it. The
        // oldest insertion is dropped silently once the size passes max, after which find returns
        // null.
        return new LinkedHashMap<>(64, 0.75f, false) {
            @Override
            protected boolean removeEldestEntry(Map.Entry<Integer, Tracked> eldest) {
                return size() > max;
            }
        };
    }

    public void seed(int id, int entityClass, double x, double y, double z) {
        // This keeps an id from sitting in both tables.
        former.remove(id);
        live.put(id, new Tracked(id, entityClass, x, y, z, true, null));
    }

    /** Tracks an entity spawned by {@code stimulus}. */
    public void spawn(int id, int entityClass, double x, double y, double z, Stimulus stimulus) {
        former.remove(id);
        live.put(id, new Tracked(id, entityClass, x, y, z, false, stimulus));
    }

    /** Moves a live entity to the former table; null when it is not live. */
    public Tracked destroy(int id, Stimulus stimulus) {
        // Only a live entry can be destroyed. An id already in the former table returns null and
        // keeps its earlier destroy stimulus.
        Tracked entry = live.remove(id);
        if (entry == null) return null;
        entry.destroyed = true;
        entry.destroy = stimulus;
        former.put(id, entry);
        return entry;
    }

    public Tracked find(int id) {
        Tracked entry = live.get(id);
        return entry != null ? entry : former.get(id);
    }

    public boolean isLive(int id) {
        return live.containsKey(id);
    }

    /** Marks every live entity destroyed and moves it to the former table. */
    public void clear() {
        // No destroy stimulus is set here, so state reports these entries as 4 at once.
        for (Tracked entry : live.values()) {
            entry.destroyed = true;
            former.put(entry.id, entry);
        }
        live.clear();
    }

    public int liveCount() {
        return live.size();
    }

    /**
     * 0 (unknown), 1 (spawn not yet acknowledged), 2 (live), 3 (destroy not
     * yet acknowledged), or 4 (gone).
     */
    public static int state(Tracked entry, long ackTxn) {
        if (entry == null) return 0;
        if (entry.destroyed) {
            Stimulus d = entry.destroy;
            if (d == null) return 4;
            // Example: a destroy bound to txn 7 gives 3 while ackTxn is 6 and 4 from ackTxn 7. An
            // unbound stimulus (probeTxn < 0) stays unacknowledged.
            return d.probeTxn >= 0 && ackTxn >= d.probeTxn ? 4 : 3;
        }
        if (!entry.seeded && entry.spawn != null) {
            return entry.spawn.probeTxn >= 0 && ackTxn >= entry.spawn.probeTxn ? 2 : 1;
        }
        // Seeded entries, and spawns without a stimulus, count as live without waiting for an
        // acknowledgement.
        return 2;
    }
}

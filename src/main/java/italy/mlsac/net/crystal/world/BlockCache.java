package italy.mlsac.net.crystal.world;

import italy.mlsac.net.crystal.events.WorldView;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/** A small cache of block shapes for the 3x3 chunk neighbourhood around players, kept
 *  current by block updates and evicted when untouched. Every miss answers null. */
public final class BlockCache implements WorldView {

    /** Ring radius around a player's chunk. */
    public static final int RADIUS_CHUNKS = 1;

    /** A ring chunk older than this is re-planned for a fresh install. */
    public static final long REFRESH_NS = 60_000_000_000L;
    /** A chunk untouched for this long is evicted. */
    public static final long EVICT_NS = 90_000_000_000L;
    /** Cap on updates buffered for an install in flight. */
    public static final int MAX_PENDING_UPDATES = 4096;

    /** Source of a chunk's block data for an install. */
    public interface ChunkSource {
        /** True if the section holds no blocks. */
        boolean sectionEmpty(int sectionIndex);
        /** The shape at absolute block coordinates; null = unknown. */
        BlockShape shape(int x, int y, int z);
    }

    /** One chunk grab to install: world, chunk coordinates, height bounds and source. */
    public record Grab(UUID world, int cx, int cz, int minY, int maxY, ChunkSource source) {}

    /** One chunk column. Data is addressed by [section][(y&15)<<8 | z<<4 | x]. */
    static final class Column {
        /**
         * Column covers Y in [-2048, 2048): 256 sections of 16.
         */
        static final int MIN = -2048, MAX = 2048;
        /**
         * minY/maxY are always the fixed range. The grab's bounds only select which sections get
         * filled.
         */
        final int cx, cz, minY = MIN, maxY = MAX;
        /** Per-16-block section; null == the whole section is air. */
        final byte[][] data;
        /** Palette index 255 == unknown shape. */
        final BlockShape[] palette = new BlockShape[256];
        /**
         * Slot 0 is AIR and 255 is reserved for unknown, so real shapes use 1..254.
         */
        int paletteSize = 1;            // 0 == AIR
        /**
         * Volatile so shape() can check it without taking the column lock.
         */
        volatile boolean ready;
        long installedNs;
        /**
         * Written by touch() without the lock and read by evict().
         */
        volatile long touchedNs;
        /** Updates buffered while the install is in flight; applied on install. */
        final List<long[]> pendingPos = new ArrayList<>();
        /**
         * Parallel to pendingPos: entry i of both lists is one update.
         */
        final List<BlockShape> pendingShape = new ArrayList<>();

        Column(int cx, int cz) {
            this.cx = cx; this.cz = cz;
            // 256 null sections, so a new column reads as all air.
            this.data = new byte[(MAX - MIN) / 16][];
            palette[0] = BlockShape.AIR;
        }

        /** Palette index for a shape, adding an entry when new; 255 once the palette is full. */
        int index(BlockShape shape) {
            // Identity check first, then equals, so an equal but distinct shape reuses its entry.
            for (int i = 0; i < paletteSize; i++) {
                if (palette[i] == shape || palette[i].equals(shape)) return i;
            }
            // Once the palette is full, new shapes are stored as unknown and nothing is replaced.
            if (paletteSize >= 255) return 255;
            palette[paletteSize] = shape;
            return paletteSize++;
        }

        void set(int x, int y, int z, BlockShape shape) {
            if (y < MIN || y >= MAX) return;
            // Example: y = 64 -> (64 + 2048) >> 4 = 132.
            int sec = (y - MIN) >> 4;
            byte[] arr = data[sec];
            int idx = shape == null ? 255 : index(shape);
            if (arr == null) {
                // An all-air section stays null and costs no memory.
                if (idx == 0) return;           // air into an all-air section
                data[sec] = arr = new byte[4096];
            }
            // Minus binds tighter than &, so this is (y - MIN) & 15. Masking x/z also maps
            // negative coordinates, e.g. x = -1 -> 15.
            arr[(y - MIN & 15) << 8 | (z & 15) << 4 | (x & 15)] = (byte) idx;
        }

        BlockShape get(int x, int y, int z) {
            // Outside the range reads as air, not unknown.
            if (y < MIN || y >= MAX) return BlockShape.AIR;
            byte[] arr = data[(y - MIN) >> 4];
            if (arr == null) return BlockShape.AIR;
            // Bytes are signed. The mask turns the stored 255 (-1) back into 255.
            int idx = arr[(y - MIN & 15) << 8 | (z & 15) << 4 | (x & 15)] & 255;
            return idx == 255 ? null : palette[idx];
        }
    }

    /** world UUID -> chunk key -> installed column. */
    private final ConcurrentHashMap<UUID, ConcurrentHashMap<Long, Column>> live = new ConcurrentHashMap<>();
    /** Installs in flight, kept out of live until ready. */
    private final ConcurrentHashMap<UUID, ConcurrentHashMap<Long, Column>> pending = new ConcurrentHashMap<>();

    /**
     * Counters are guarded by synchronized(this).
     */
    private long installs, updates, evicted, installNs;

    /**
     * cx fills the high 32 bits and cz is masked into the low 32, so XOR acts as OR. Example: (1,
     * -1) -> 0x00000001FFFFFFFF.
     */
    static long chunkKey(int cx, int cz) { return ((long) cx) << 32 ^ (cz & 0xffffffffL); }

    private static ConcurrentHashMap<Long, Column> map(
            ConcurrentHashMap<UUID, ConcurrentHashMap<Long, Column>> m, UUID world) {
        // Creates a world's map on first use, reads included.
        return m.computeIfAbsent(world, w -> new ConcurrentHashMap<>());
    }

    // ---- install path ----

    /** The ring chunk worth grabbing now as [cx, cz], or null: a missing chunk first,
     *  otherwise the oldest one past REFRESH_NS. Chunks with an install in flight are skipped. */
    public long[] plan(UUID world, int pcx, int pcz, long now) {
        if (world == null) return null;
        var lv = map(live, world);
        var pd = map(pending, world);
        // staleAge starts at REFRESH_NS, so only chunks at least that old qualify. On equal ages
        // the later one in scan order wins.
        long staleKey = Long.MIN_VALUE, staleAge = REFRESH_NS;
        int staleX = 0, staleZ = 0;
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                int cx = pcx + dx, cz = pcz + dz;
                long k = chunkKey(cx, cz);
                if (pd.containsKey(k)) continue;     // install in flight
                Column c = lv.get(k);
                // A missing chunk is returned at once, ahead of any stale one.
                if (c == null) return new long[]{cx, cz};
                long age = now - c.installedNs;
                if (age >= staleAge) { staleAge = age; staleKey = k; staleX = cx; staleZ = cz; }
            }
        }
        return staleKey == Long.MIN_VALUE ? null : new long[]{staleX, staleZ};
    }

    /** Registers a pending column so updates are buffered until the install. */
    public void begin(UUID world, int cx, int cz) {
        // Replaces any pending column for this chunk, discarding its buffered updates.
        map(pending, world).put(chunkKey(cx, cz), new Column(cx, cz));
    }

    /** Drops the pending record. */
    public void abort(UUID world, int cx, int cz) {
        map(pending, world).remove(chunkKey(cx, cz));
    }

    /** Fills the pending column from the grab, applies the buffered updates, then makes it live. */
    public void install(Grab grab, long now) {
        long t0 = System.nanoTime();
        var pd = map(pending, grab.world());
        long k = chunkKey(grab.cx(), grab.cz());
        Column col = pd.get(k);
        // Without begin() there is no pending column, so updates since the snapshot were not
        // buffered.
        if (col == null) { col = new Column(grab.cx(), grab.cz()); }
        // Identity-keyed: only the same shape instance skips col.index. Equal copies still match
        // there by equals.
        Map<BlockShape, Integer> local = new IdentityHashMap<>();
        // Block origin of the chunk, e.g. cx = -1 -> x = -16.
        int bx = grab.cx() << 4, bz = grab.cz() << 4;
        ChunkSource src = grab.source();
        synchronized (col) {
            // Rounds up, e.g. minY -64, maxY 320 -> 24 sections.
            int sections = (grab.maxY() - grab.minY() + 15) >> 4;
            for (int sec = 0; sec < sections; sec++) {
                int y0 = grab.minY() + (sec << 4);
                // sec is counted from grab.minY(), which is also what sectionEmpty receives.
                // Example: y0 = -64 gives target (1984 >> 4) = 124.
                if (src.sectionEmpty(sec) || y0 < Column.MIN || y0 + 16 > Column.MAX
                        || (y0 - Column.MIN & 15) != 0) continue;   // only aligned, in-range sections
                byte[] arr = null;
                int target = (y0 - Column.MIN) >> 4;
                // A partial top section stops at maxY.
                for (int y = 0; y < 16 && y0 + y < grab.maxY(); y++) {
                    for (int z = 0; z < 16; z++) {
                        for (int x = 0; x < 16; x++) {
                            BlockShape shape = src.shape(bx + x, y0 + y, bz + z);
                            int idx;
                            if (shape == null) idx = 255;
                            else if (shape == BlockShape.AIR) idx = 0;
                            else {
                                Integer known = local.get(shape);
                                idx = known != null ? known : col.index(shape);
                                local.put(shape, idx);
                            }
                            // Air leaves the slot 0, and an all-air section keeps no array.
                            if (idx == 0) continue;
                            if (arr == null) col.data[target] = arr = new byte[4096];
                            arr[(y << 8) | (z << 4) | x] = (byte) idx;
                        }
                    }
                }
            }
            // Updates buffered since begin() are newer than the snapshot and win.
            for (int i = 0; i < col.pendingPos.size(); i++) {
                long[] p = col.pendingPos.get(i);
                // set() ignores out-of-range Y. A null shape becomes unknown (255).
                col.set((int) p[0], (int) p[1], (int) p[2], col.pendingShape.get(i));
            }
            col.pendingPos.clear();
            col.pendingShape.clear();
            col.installedNs = now;
            col.touchedNs = now;
            // ready is set last, after buffered updates, so shape() never sees a half-filled
            // column.
            col.ready = true;
        }
        // Published to live before leaving pending. Meanwhile update() finds the same object in
        // both, and since it is ready it is set directly.
        map(live, grab.world()).put(k, col);
        // Two-argument remove: a newer begin() for this chunk keeps its own pending column.
        pd.remove(k, col);
        synchronized (this) { installs++; installNs += System.nanoTime() - t0; }
    }

    // ---- update path ----

    /** A block changed. Updates the live column and any pending one (buffered until ready). */
    public void update(UUID world, int x, int y, int z, BlockShape shape) {
        if (world == null) return;
        // The arithmetic shift floors negatives, e.g. x = -1 -> chunk -1.
        long k = chunkKey(x >> 4, z >> 4);
        Column c = ifPresent(live, world, k);
        if (c != null) synchronized (c) { c.set(x, y, z, shape); }
        Column p = ifPresent(pending, world, k);
        if (p != null) synchronized (p) {
            if (p.ready) p.set(x, y, z, shape);
            else if (p.pendingPos.size() < MAX_PENDING_UPDATES) {
                p.pendingPos.add(new long[]{x, y, z});
                p.pendingShape.add(shape);
            }
        }
        // Counted only when some column held the chunk.
        if (c != null || p != null) { synchronized (this) { updates++; } }
    }

    private static Column ifPresent(ConcurrentHashMap<UUID, ConcurrentHashMap<Long, Column>> m,
                                    UUID world, long k) {
        var inner = m.get(world);
        return inner == null ? null : inner.get(k);
    }

    /** Refreshes the clock of every live column around a player's chunk. */
    public void touch(UUID world, int pcx, int pcz, long now) {
        var lv = live.get(world);
        if (lv == null) return;
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                Column c = lv.get(chunkKey(pcx + dx, pcz + dz));
                if (c != null) c.touchedNs = now;
            }
        }
    }

    /** Drops every column untouched for longer than EVICT_NS; returns the count. */
    public int evict(long now) {
        int n = 0;
        for (var lv : live.values()) {
            var it = lv.values().iterator();
            while (it.hasNext()) {
                // Strictly older than EVICT_NS. Pending columns are never evicted here.
                if (now - it.next().touchedNs > EVICT_NS) { it.remove(); n++; }
            }
        }
        synchronized (this) { evicted += n; }
        return n;
    }

    /**
     * Live columns only, in-flight installs excluded.
     */
    public int columns() {
        int n = 0;
        for (var lv : live.values()) n += lv.size();
        return n;
    }

    /** Rough memory estimate of the live columns in bytes. */
    public long bytes() {
        long b = 0;
        for (var lv : live.values()) {
            for (Column c : lv.values()) {
                // Per column: 256 palette refs and 256 section refs at 8 bytes each, plus 64, plus
                // 4112 per filled section. With 24 filled sections that is 102,848.
                b += 2048 + c.data.length * 8L + 64;
                for (byte[] arr : c.data) if (arr != null) b += 4096 + 16;
            }
        }
        return b;
    }

    /**
     * Counters are read under the same lock that updates them.
     */
    public synchronized Map<String, Object> stats() {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("columns", columns());
        m.put("installs", installs);
        m.put("updates", updates);
        m.put("evicted", evicted);
        // No installs gives 0.0, not NaN.
        m.put("install_ms_avg", installs == 0 ? 0.0 : (installNs / 1_000_000.0) / installs);
        return m;
    }

    /**
     * Counters are not reset.
     */
    public void clear() { live.clear(); pending.clear(); }

    // ---- WorldView: every miss is null ----

    @Override
    public BlockShape shape(UUID world, int x, int y, int z) {
        var lv = world == null ? null : live.get(world);
        Column c = lv == null ? null : lv.get(chunkKey(x >> 4, z >> 4));
        // Unknown chunk, an install not yet ready, and an unknown palette slot all answer null.
        // Out-of-range Y answers AIR.
        if (c == null || !c.ready) return null;
        return c.get(x, y, z);
    }
}

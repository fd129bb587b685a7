/*
 * An immutable set of tuning values for window extraction: one top-level record holds the nested
 * records for the two cycle-based families, the two sampled families and surround detection. Each
 * compact constructor clamps every numeric field into a fixed range, so any input, including zero,
 * negative or huge values, gives a usable config. Null nested records and a null mode are replaced
 * with the same values DEFAULTS uses. Durations are nanoseconds, and the stored* accessors pick
 * the live or the larger record-mode value by Mode. describe() flattens everything into an
 * insertion-ordered map, converting nanoseconds to seconds.
 */
package italy.mlsac.net.crystal.windows;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public record WindowConfig(boolean enabled,
                           Mode mode,
                           double enemyRadius,
                           long combatMemoryNs,
                           int queueCapacity,
                           int historyCapacity,
                           int cycleCapacity,
                           int maxPending,
                           boolean tailWindows,
                           long spawnMatchNs,
                           Cycles crystal,
                           Cycles anchor,
                           Sample totem,
                           Sample web,
                           double webRadius,
                           Surround surround,
                           long webMergeNs) {

    /**
     * Written as the first entry of describe(), so every dumped config carries it.
     */
    public static final String VERSION = "flare-windows-3";

    /**
     * Nanoseconds per second; every field ending in Ns is in this unit.
     */
    public static final long SECOND = 1_000_000_000L;

    public enum Mode {
        RECORD("record"),
        LIVE("live");

        private final String code;

        Mode(String code) {
            this.code = code;
        }

        public String code() {
            return code;
        }

        /**
         * Only the text "live", after trimming and lowercasing, gives LIVE; null, empty or
         * anything else falls back to RECORD, e.g. " Live " gives LIVE and "lives" gives RECORD.
         */
        public static Mode parse(String text) {
            if (text != null && text.trim().toLowerCase(Locale.ROOT).equals("live")) return LIVE;
            return RECORD;
        }
    }

    /**
     * Each live value has a record-mode counterpart that the constructor never lets fall below the
     * live one.
     */
    public record Cycles(long idleNs,
                         int cycles,
                         long capNs,
                         int step,
                         long memoryNs,
                         int recordCycles,
                         long recordCapNs,
                         long recordMemoryNs) {

        public Cycles {
            // Out-of-range inputs snap to the nearest bound, e.g. idleNs of 10 ms becomes 50 ms
            // and 0 cycles becomes 1.
            idleNs = Math.max(50 * 1_000_000L, Math.min(600 * SECOND, idleNs));
            cycles = Math.max(1, Math.min(4096, cycles));
            capNs = Math.max(50 * 1_000_000L, Math.min(600 * SECOND, capNs));
            step = Math.max(1, Math.min(4096, step));
            memoryNs = Math.max(0L, Math.min(3600 * SECOND, memoryNs));
            // These three lines run after the live fields are clamped, so the floor is the clamped
            // live value, e.g. cycles 24 with recordCycles 10 gives recordCycles 24.
            recordCycles = Math.max(cycles, Math.min(8192, recordCycles));
            recordCapNs = Math.max(capNs, Math.min(1200 * SECOND, recordCapNs));
            recordMemoryNs = Math.max(memoryNs, Math.min(7200 * SECOND, recordMemoryNs));
        }

        /**
         * RECORD reads the record-mode value and LIVE the live one; the two other stored* methods
         * follow the same rule.
         */
        public int storedCycles(Mode mode) {
            return mode == Mode.RECORD ? recordCycles : cycles;
        }

        public long storedCapNs(Mode mode) {
            return mode == Mode.RECORD ? recordCapNs : capNs;
        }

        public long storedMemoryNs(Mode mode) {
            return mode == Mode.RECORD ? recordMemoryNs : memoryNs;
        }

        /**
         * Package-private and called by the outer describe(); durations are reported in seconds.
         */
        Map<String, Object> describe() {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("idle_seconds", seconds(idleNs));
            m.put("cycles", cycles);
            m.put("cap_seconds", seconds(capNs));
            m.put("step_cycles", step);
            m.put("memory_seconds", seconds(memoryNs));
            m.put("record_cycles", recordCycles);
            m.put("record_cap_seconds", seconds(recordCapNs));
            m.put("record_memory_seconds", seconds(recordMemoryNs));
            return m;
        }
    }

    /**
     * Spans before and after an event, with larger record-mode spans.
     */
    public record Sample(long preNs,
                         long postNs,
                         long recordPreNs,
                         long recordPostNs) {

        public Sample {
            preNs = Math.max(0L, Math.min(60 * SECOND, preNs));
            postNs = Math.max(0L, Math.min(60 * SECOND, postNs));
            // recordPreNs is floored at the already clamped preNs, e.g. preNs 1.5 s with
            // recordPreNs 1 s gives 1.5 s.
            recordPreNs = Math.max(preNs, Math.min(120 * SECOND, recordPreNs));
            recordPostNs = Math.max(postNs, Math.min(120 * SECOND, recordPostNs));
        }

        public long storedPreNs(Mode mode) {
            return mode == Mode.RECORD ? recordPreNs : preNs;
        }

        public long storedPostNs(Mode mode) {
            return mode == Mode.RECORD ? recordPostNs : postNs;
        }

        Map<String, Object> describe() {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("pre_seconds", seconds(preNs));
            m.put("post_seconds", seconds(postNs));
            m.put("record_pre_seconds", seconds(recordPreNs));
            m.put("record_post_seconds", seconds(recordPostNs));
            return m;
        }
    }

    public record Surround(long idleNs,
                           long maxNs,
                           long recordPadNs,
                           boolean includeBelow,
                           Set<String> blocks,
                           int minBlocks,
                           long minGapNs) {

        /**
         * Used only when blocks is null; an empty set stays empty.
         */
        public static final List<String> DEFAULT_BLOCKS = List.of(
                "obsidian",
                "crying_obsidian",
                "ender_chest",
                "netherite_block",
                "ancient_debris",
                "enchanting_table",
                "anvil",
                "chipped_anvil",
                "damaged_anvil",
                "lodestone",
                "reinforced_deepslate"
        );

        public Surround {
            idleNs = Math.max(50 * 1_000_000L, Math.min(60 * SECOND, idleNs));
            // maxNs is floored at the clamped idleNs, so maxNs >= idleNs always holds, e.g. idle 2
            // s with max 1 s gives max 2 s.
            maxNs = Math.max(idleNs, Math.min(600 * SECOND, maxNs));
            recordPadNs = Math.max(0L, Math.min(60 * SECOND, recordPadNs));
            // Null and blank names are skipped; the rest are trimmed, lowercased and cut after the
            // first colon, so " Ns:Obsidian " becomes "obsidian" and "a:b:c" becomes "b:c". The
            // TreeSet drops duplicates that only became equal after this.
            Set<String> clean = new TreeSet<>();
            for (String b : blocks == null ? DEFAULT_BLOCKS : blocks) {
                if (b == null || b.isBlank()) continue;
                String k = b.trim().toLowerCase(Locale.ROOT);
                int colon = k.indexOf(':');
                clean.add(colon >= 0 ? k.substring(colon + 1) : k);
            }
            // Set.copyOf gives an unmodifiable set, so callers cannot change blocks after
            // construction.
            blocks = Set.copyOf(clean);
            minBlocks = Math.max(1, Math.min(64, minBlocks));
            minGapNs = Math.max(50 * 1_000_000L, Math.min(60 * SECOND, minGapNs));
        }

        /**
         * Five-argument form that fills in minBlocks 2 and minGapNs 1 second, which the compact
         * constructor then keeps because both are in range.
         */
        public Surround(long idleNs, long maxNs, long recordPadNs, boolean includeBelow, Set<String> blocks) {
            this(idleNs, maxNs, recordPadNs, includeBelow, blocks, 2, 1 * SECOND);
        }

        /**
         * LIVE mode never pads, returning 0 whatever recordPadNs is.
         */
        public long storedPadNs(Mode mode) {
            return mode == Mode.RECORD ? recordPadNs : 0L;
        }

        Map<String, Object> describe() {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("idle_seconds", seconds(idleNs));
            m.put("max_seconds", seconds(maxNs));
            m.put("record_pad_seconds", seconds(recordPadNs));
            m.put("include_below", includeBelow);
            // Copied into a TreeSet because Set.copyOf has no defined iteration order, so the
            // output is sorted.
            m.put("blocks", new TreeSet<>(blocks));
            m.put("min_blocks", minBlocks);
            m.put("min_gap_seconds", seconds(minGapNs));
            return m;
        }
    }

    /**
     * Goes through the 16-argument constructor, so webMergeNs is 2 seconds; the nested values
     * match the null fallbacks in the compact constructor.
     */
    public static final WindowConfig DEFAULTS = new WindowConfig(
            true, Mode.RECORD,
            12.0,
            10 * SECOND,
            65_536,
            4096,
            2048,
            64,
            true,
            1 * SECOND,
            new Cycles(5 * SECOND, 24, 8 * SECOND, 4, 30 * SECOND, 48, 16 * SECOND, 60 * SECOND),
            new Cycles(5 * SECOND, 8, 8 * SECOND, 1, 30 * SECOND, 16, 16 * SECOND, 60 * SECOND),
            new Sample(1500 * 1_000_000L, 1500 * 1_000_000L, 3 * SECOND, 3 * SECOND),
            new Sample(2 * SECOND, 2 * SECOND, 4 * SECOND, 4 * SECOND),
            3.0,
            new Surround(2 * SECOND, 10 * SECOND, 2 * SECOND, false, null)
    );

    /**
     * Non-finite radii (NaN, infinity) take the default instead of a clamp bound, e.g. NaN
     * enemyRadius gives 12.0 and 500.0 gives 128.0.
     */
    public WindowConfig {
        mode = mode == null ? Mode.RECORD : mode;
        enemyRadius = Double.isFinite(enemyRadius) ? Math.max(1.0, Math.min(128.0, enemyRadius)) : 12.0;
        combatMemoryNs = Math.max(0L, Math.min(600 * SECOND, combatMemoryNs));
        // Capacities have hard floors, e.g. queueCapacity 0 becomes 1024.
        queueCapacity = Math.max(1024, Math.min(4_000_000, queueCapacity));
        historyCapacity = Math.max(256, Math.min(1_048_576, historyCapacity));
        cycleCapacity = Math.max(64, Math.min(262_144, cycleCapacity));
        maxPending = Math.max(1, Math.min(4096, maxPending));
        spawnMatchNs = Math.max(50 * 1_000_000L, Math.min(30 * SECOND, spawnMatchNs));
        webRadius = Double.isFinite(webRadius) ? Math.max(0.5, Math.min(64.0, webRadius)) : 3.0;
        // These fallbacks repeat the DEFAULTS values, so a change to one must be made to both.
        crystal = crystal == null ? new Cycles(5 * SECOND, 24, 8 * SECOND, 4, 30 * SECOND, 48, 16 * SECOND, 60 * SECOND) : crystal;
        anchor = anchor == null ? new Cycles(5 * SECOND, 8, 8 * SECOND, 1, 30 * SECOND, 16, 16 * SECOND, 60 * SECOND) : anchor;
        totem = totem == null ? new Sample(1500 * 1_000_000L, 1500 * 1_000_000L, 3 * SECOND, 3 * SECOND) : totem;
        web = web == null ? new Sample(2 * SECOND, 2 * SECOND, 4 * SECOND, 4 * SECOND) : web;
        surround = surround == null ? new Surround(2 * SECOND, 10 * SECOND, 2 * SECOND, false, null) : surround;
        webMergeNs = Math.max(0L, Math.min(60 * SECOND, webMergeNs));
    }

    /**
     * Older 16-argument form; webMergeNs is fixed at 2 seconds.
     */
    public WindowConfig(boolean enabled,
                        Mode mode,
                        double enemyRadius,
                        long combatMemoryNs,
                        int queueCapacity,
                        int historyCapacity,
                        int cycleCapacity,
                        int maxPending,
                        boolean tailWindows,
                        long spawnMatchNs,
                        Cycles crystal,
                        Cycles anchor,
                        Sample totem,
                        Sample web,
                        double webRadius,
                        Surround surround) {
        this(enabled, mode, enemyRadius, combatMemoryNs, queueCapacity, historyCapacity, cycleCapacity,
                maxPending, tailWindows, spawnMatchNs, crystal, anchor, totem, web, webRadius, surround,
                2 * SECOND);
    }

    /**
     * Copies every field but mode; a null newMode becomes RECORD, and the other values pass the
     * clamps again unchanged because they are already in range.
     */
    public WindowConfig withMode(Mode newMode) {
        return new WindowConfig(
                enabled, newMode, enemyRadius, combatMemoryNs,
                queueCapacity, historyCapacity, cycleCapacity, maxPending,
                tailWindows, spawnMatchNs, crystal, anchor, totem, web, webRadius, surround,
                webMergeNs);
    }

    /**
     * Non-finite input gives 0; otherwise the result is rounded to the nearest nanosecond, e.g.
     * 1.5 gives 1_500_000_000, and Math.round saturates at the long range for huge values.
     */
    public static long nanos(double seconds) {
        if (!Double.isFinite(seconds)) return 0L;
        return Math.round(seconds * 1_000_000_000.0);
    }

    /**
     * Inverse of nanos without rounding, e.g. 1_500_000_000 gives 1.5.
     */
    static double seconds(long ns) {
        return ns / 1_000_000_000.0;
    }

    public Map<String, Object> describe() {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("version", VERSION);
        m.put("enabled", enabled);
        m.put("mode", mode.code());
        m.put("enemy_radius_blocks", enemyRadius);
        m.put("combat_memory_seconds", seconds(combatMemoryNs));
        m.put("queue_capacity", queueCapacity);
        m.put("history_capacity", historyCapacity);
        m.put("cycle_capacity", cycleCapacity);
        m.put("max_pending", maxPending);
        m.put("tail_windows", tailWindows);
        m.put("spawn_match_seconds", seconds(spawnMatchNs));
        m.put("crystal", crystal.describe());
        m.put("anchor", anchor.describe());
        m.put("totem", totem.describe());
        // The web entry merges the Sample spans with the radius and merge time kept on the
        // top-level record; Sample.describe() returns a fresh LinkedHashMap, so adding to it is
        // allowed.
        Map<String, Object> w = web.describe();
        w.put("radius_blocks", webRadius);
        w.put("merge_seconds", seconds(webMergeNs));
        m.put("web", w);
        m.put("surround", surround.describe());
        return m;
    }
}

package italy.mlsac.net.console;

import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.LongAdder;
import java.util.function.Consumer;
import java.util.function.Supplier;

/**
 * Process-wide static state. Every field is volatile or concurrent, so any thread may count or
 * trace.
 */
public final class DebugTally {
    private static final ConcurrentHashMap<String, LongAdder> COUNTS = new ConcurrentHashMap<>();
    private static volatile boolean counting;
    private static volatile Boolean forced; // override of the config switch
    private static volatile UUID traced;         // nullable, read-mostly
    private static volatile String tracedName;
    private static volatile Consumer<String> traceSink = line -> {};

    private DebugTally() {}

    /** No-op while {@link #counting} is off. */
    public static void count(String key) {
        if (counting) {
            // computeIfAbsent keeps exactly one adder per key when threads race on the first
            // count.
            COUNTS.computeIfAbsent(key, k -> new LongAdder()).increment();
        }
    }

    /** No-op while {@link #counting} is off. */
    public static void count(String key, long amount) {
        if (counting) {
            COUNTS.computeIfAbsent(key, k -> new LongAdder()).add(amount);
        }
    }

    public static boolean counting() {
        return counting;
    }

    public static void counting(boolean on) {
        counting = on;
        if (!on) COUNTS.clear(); // never keep a ghost tally
    }

    public static Boolean forced() {
        return forced;
    }

    public static void force(Boolean value) {
        forced = value;
    }

    /** The debug switch, honouring a forced override when one is set. */
    public static boolean on(boolean configured) {
        // Read once, so a concurrent force() cannot change the value between the check and the
        // return.
        Boolean f = forced;
        return f != null ? f : configured;
    }

    /** Returns all non-zero buckets and resets them, sorted by key. */
    public static Map<String, Long> drain() {
        Map<String, Long> out = new TreeMap<>();
        for (Map.Entry<String, LongAdder> e : COUNTS.entrySet()) {
            // Zero buckets stay in the map but are left out of the result.
            long v = e.getValue().sumThenReset();
            if (v != 0L) {
                out.put(e.getKey(), v);
            }
        }
        return out;
    }

    public static void traceSink(Consumer<String> sink) {
        // A null sink restores the do-nothing sink, so trace never needs a null check.
        traceSink = sink == null ? line -> {} : sink;
    }

    public static void traceTarget(UUID player, String name) {
        // A null player turns tracing off for everyone.
        traced = player;
        tracedName = name;
    }

    public static UUID traced() {
        return traced;
    }

    public static String tracedName() {
        return tracedName;
    }

    /** Cheap when nobody is traced. */
    public static boolean tracing(UUID player) {
        UUID t = traced;
        return t != null && t.equals(player);
    }

    /** The line is a supplier so the format cost stays off the untraced path. */
    public static void trace(UUID player, Supplier<String> line) {
        UUID t = traced;
        if (t != null && t.equals(player)) {
            // Falls back to the UUID when no name was given.
            traceSink.accept("[" + (tracedName == null ? player : tracedName) + "] " + line.get());
        }
    }
}

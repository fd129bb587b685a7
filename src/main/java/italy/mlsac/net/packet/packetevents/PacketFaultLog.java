/*
 * Rate-limits warnings about packet faults to one warning per exception class in any 60-second
 * window and counts every warning it drops. Both record methods share the same per-class
 * timestamps, so a handler fault and a network fault of the same class suppress each other.
 */
package italy.mlsac.net.packet.packetevents;

import italy.mlsac.net.console.LogTopic;
import italy.mlsac.net.console.PluginLog;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

final class PacketFaultLog {

    /**
     * 60 × 10^9 nanoseconds, which is 60 seconds.
     */
    private static final long WINDOW_NANOS = 60000000000L;

    private final PluginLog log;
    private final Map<Class<?>, Long> lastLogged = new ConcurrentHashMap<>();
    private final AtomicLong suppressed = new AtomicLong();

    PacketFaultLog(PluginLog log) {
        this.log = log;
    }

    void record(String packet, Throwable fault) {
        if (firstInWindow(fault)) {
            log.warn(LogTopic.PACKETS,
                    "Packet handler failed for " + packet + ": " + fault, fault);
        }
    }

    void recordNetworkFault(String what, Throwable fault) {
        if (firstInWindow(fault)) {
            log.warn(LogTopic.PACKETS,
                    "Network work failed during " + what + ": " + fault, fault);
        }
    }

    private boolean firstInWindow(Throwable fault) {
        var now = System.nanoTime();
        var last = lastLogged.get(fault.getClass());
        // Example: an exception class first logged at t=0 is suppressed at t=30s. At t=61s it is
        // logged again and its window restarts from then.
        if (last != null && now - last < WINDOW_NANOS) {
            suppressed.incrementAndGet();
            return false;
        }
        lastLogged.put(fault.getClass(), now);
        return true;
    }

    /** Faults dropped by the rate limit, across all fault classes. */
    long suppressedCount() {
        return suppressed.get();
    }
}

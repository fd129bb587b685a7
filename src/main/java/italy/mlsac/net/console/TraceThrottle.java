package italy.mlsac.net.console;

import italy.mlsac.net.clock.Clock;

import java.util.HashMap;
import java.util.Map;

/**
 * Lets a given throwable through in full only once per cause per window; inside it
 * the trace is dropped while the prefixed message still goes out. Keyed by exception
 * class plus its top frame, and timed by the supplied clock.
 */
final class TraceThrottle {

    private static final int MAX_TRACKED = 256;

    private final Clock clock;
    private final Map<String, Long> lastTrace = new HashMap<>();

    TraceThrottle(Clock clock) {
        this.clock = clock;
    }

    /** @return whether this throwable's full trace should reach the console now */
    synchronized boolean allow(Throwable cause) {
        String key = causeKey(cause);
        long now = clock.wallMillis("log.trace");
        Long last = lastTrace.get(key);
        // Uses the same 300000 ms window as line folding.
        if (last != null && now - last < RepeatSuppressor.WINDOW_MILLIS) {
            return false;
        }
        // The table is cleared only once it exceeds 256 entries. Clearing lets every cause print
        // its trace again.
        if (lastTrace.size() > MAX_TRACKED) {
            lastTrace.clear();
        }
        lastTrace.put(key, now);
        return true;
    }

    /** Cause class plus top frame — stable for a recurring failure, blind to message */
    private static String causeKey(Throwable cause) {
        StackTraceElement[] frames = cause.getStackTrace();
        // A throwable with no frames is keyed on its class alone.
        String top = frames.length > 0 ? frames[0].toString() : "";
        return cause.getClass().getName() + " at " + top;
    }
}

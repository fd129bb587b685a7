package italy.mlsac.net.console;

import italy.mlsac.net.clock.Clock;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Optional;

/**
 * Folds repeats of a line into its first occurrence: after the burst the next
 * emission carries a {@code (repeated N times)} suffix, so nothing is lost, just
 * not spammed. Digits are ignored in the match, so identical lines with changing
 * timers or ids still fold together.
 *
 * <p>The window table is bounded: once it fills, expired windows are evicted, and
 * if it is still full the whole table is cleared — an entry lost only forgets an
 * open repeat count, never a line.
 */
final class RepeatSuppressor {

    /** How long a burst is folded before the next emission resets the count. */
    static final long WINDOW_MILLIS = 300_000L;

    private static final int MAX_TRACKED = 512;

    private final Clock clock;
    private final Map<String, Window> windows = new HashMap<>();

    RepeatSuppressor(Clock clock) {
        this.clock = clock;
    }

    /** @return the line to emit (carrying a repeat suffix when warranted), or empty to swallow it */
    synchronized Optional<String> admit(String line) {
        long now = clock.wallMillis("log.repeat");
        String key = withoutDigits(line);
        Window window = windows.get(key);

        // Inside the window a line is counted and swallowed. The window does not slide: it opens
        // only when a line is emitted.
        if (window != null && now - window.openedAt < WINDOW_MILLIS) {
            window.suppressed++;
            return Optional.empty();
        }

        // The count is read before eviction, so trimming the table cannot lose this key's pending
        // count.
        int repeated = window == null ? 0 : window.suppressed;
        if (windows.size() >= MAX_TRACKED) {
            evictExpired(now);
        }
        // The new window restarts the 300000 ms period at a count of zero. Example: a line at 0 s
        // with 3 repeats comes back at 310 s as "(repeated 3 times)".
        windows.put(key, new Window(now));
        // The suffix is added to the current line, with its digits, not to the first one.
        return Optional.of(repeated > 0 ? line + " (repeated " + repeated + " times)" : line);
    }

    /** Drops expired windows; if the table is still full of live entries, resets it. */
    private void evictExpired(long now) {
        Iterator<Window> it = windows.values().iterator();
        while (it.hasNext()) {
            if (now - it.next().openedAt >= WINDOW_MILLIS) {
                it.remove();
            }
        }
        // This happens only when all 512 windows are still live, and their pending counts are
        // dropped.
        if (windows.size() >= MAX_TRACKED) {
            windows.clear();
        }
    }

    /** The digit-agnostic match key. */
    static String withoutDigits(String line) {
        StringBuilder out = new StringBuilder(line.length());
        for (int i = 0; i < line.length(); i++) {
            char c = line.charAt(i);
            // Only ASCII 0-9 are removed. Example: "took 12ms" and "took 7ms" both give the key
            // "took ms".
            if (c < '0' || c > '9') {
                out.append(c);
            }
        }
        return out.toString();
    }

    private static final class Window {
        final long openedAt;
        int suppressed;

        Window(long openedAt) {
            this.openedAt = openedAt;
        }
    }
}

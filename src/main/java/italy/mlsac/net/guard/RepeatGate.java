package italy.mlsac.net.guard;

import java.util.HashMap;
import java.util.Map;
import java.util.OptionalInt;

/**
 * Lets a notice through once per quiet window for each key, counting how many repeats were held
 * back in between.
 */
public final class RepeatGate {

    /**
     * Five minutes, 300 000 ms.
     */
    public static final long QUIET_MILLIS = 5 * 60 * 1000L;

    /** Past this many keys, expired windows are swept before a new one is opened. */
    private static final int MAX_KEYS = 512;

    private final Map<String, Window> windows = new HashMap<>();

    /**
     * Decides whether the notice identified by {@code key} should be let through now.
     *
     * @param key what makes two notices the same
     * @param now the current time in milliseconds
     * @return the number of repeats held back in the previous window when the notice is let
     *     through; nothing when it is held back
     */
    public synchronized OptionalInt admit(String key, long now) {
        Window window = windows.get(key);
        // A repeat does not move the window start, so a notice repeated every minute still gets
        // through once every five.
        if (window != null && now - window.openedAt() < QUIET_MILLIS) {
            windows.put(key, new Window(window.openedAt(), window.held() + 1));
            return OptionalInt.empty();
        }
        // Swept only once the map is full; if every key is still inside its window, the map grows
        // past 512.
        if (windows.size() >= MAX_KEYS) {
            windows.values().removeIf(open -> now - open.openedAt() >= QUIET_MILLIS);
        }
        windows.put(key, new Window(now, 0));
        // Returns the repeats held in the closed window: three held back, then the next one
        // through returns 3; a first notice returns 0.
        return OptionalInt.of(window == null ? 0 : window.held());
    }

    private record Window(long openedAt, int held) {}
}

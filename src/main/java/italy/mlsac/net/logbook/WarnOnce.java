package italy.mlsac.net.logbook;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Issues each keyed warning line at most once until {@link #forget()} is called. A repeated-failure path would
 * otherwise flood the log; the first occurrence is the actionable signal.
 */
public final class WarnOnce {

    private final Logbook log;
    /**
     * A concurrent set makes add atomic, so two threads racing on one key still log only once.
     */
    private final Set<String> seen = ConcurrentHashMap.newKeySet();

    public WarnOnce(Logbook log) {
        this.log = log;
    }

    /** Warns on the first call for `key`; later calls with the same key are dropped. */
    public void warn(String key, String line) {
        // add returns false for a key already present, which is what drops the repeats.
        if (seen.add(key)) {
            log.warn(line);
        }
    }

    /** Clears the seen set so every key warns again. */
    public void forget() {
        seen.clear();
    }
}

/*
 * Caches the exemption probe's answer per suspect for up to MAX_AGE_MILLIS on a monotonic clock,
 * so repeated checks inside that window skip the probe. forget drops one entry and clear drops all
 * of them, which makes the next check ask again.
 */
package italy.mlsac.net.suppression.standing;

import italy.mlsac.net.suppression.server.ExemptionProbe;
import italy.mlsac.net.suppression.time.MonotonicClock;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class CachedExemption {

    public static final long MAX_AGE_MILLIS = 5_000L;

    private final ExemptionProbe probe;
    private final MonotonicClock clock;
    private final Map<UUID, Verdict> verdicts = new ConcurrentHashMap<>();

    public CachedExemption(ExemptionProbe probe, MonotonicClock clock) {
        this.probe = probe;
        this.clock = clock;
    }

    // Reuses a verdict younger than MAX_AGE_MILLIS, otherwise asks the probe again.
    public boolean exempt(UUID suspectId) {
        long now = clock.clockMillis();
        Verdict cached = verdicts.get(suspectId);
        // The test is strict less-than, so a verdict asked at 1000 is reused up to now 5999 and
        // asked again at 6000.
        if (cached != null && now - cached.askedAtMillis() < MAX_AGE_MILLIS) {
            return cached.exempt();
        }
        boolean exempt = probe.exempt(suspectId);
        verdicts.put(suspectId, new Verdict(exempt, now));
        return exempt;
    }

    public void forget(UUID suspectId) {
        verdicts.remove(suspectId);
    }

    public void clear() {
        verdicts.clear();
    }

    private record Verdict(boolean exempt, long askedAtMillis) {}
}

package italy.mlsac.net.suppression.lag.hit;

import italy.mlsac.net.suppression.chance.EngineRandom;
import italy.mlsac.net.suppression.lag.MissStrength;

/**
 * The miss lag's per-player streak: a main hit is judged against the strength and the current streak;
 * a sweep on the same tick reuses that judgment instead of judging itself.
 */
public final class MissGate {

    private int consecutiveMisses;
    /**
     * Long.MIN_VALUE marks that no main hit has been judged yet, so a sweep before any main hit
     * counts.
     */
    private long lastMainTick = Long.MIN_VALUE;
    private HitVerdict lastMainVerdict = HitVerdict.COUNTS;

    /**
     * Judges a main hit: it counts once the streak has reached the cap, otherwise it is dropped with the
     * strength's chance. A drop extends the streak, a counted hit resets it.
     */
    public synchronized HitVerdict judgeMainHit(MissStrength strength, long tick, EngineRandom random) {
        // The cap is checked before the draw, so a hit let through by the cap uses no random
        // value.
        HitVerdict verdict = strength.capReachedAfter(consecutiveMisses)
                ? HitVerdict.COUNTS
                : random.nextUnit() < strength.chance() ? HitVerdict.MISSED : HitVerdict.COUNTS;
        // oneMore stops at Integer.MAX_VALUE, so an uncapped run of misses never wraps to a
        // negative count.
        consecutiveMisses = verdict == HitVerdict.MISSED ? oneMore(consecutiveMisses) : 0;
        remember(tick, verdict);
        return verdict;
    }

    /**
     * Records a main hit that counted without drawing the miss lag, so a sweep on the same tick counts too.
     * The streak is left as it is.
     */
    public synchronized void mainHitCounted(long tick) {
        // No draw happened, so the streak is kept as it is.
        remember(tick, HitVerdict.COUNTS);
    }

    /**
     * The sweep takes the verdict of the main hit judged on the same tick, or counts when no main hit was
     * judged on that tick.
     */
    public synchronized HitVerdict judgeSweep(long tick) {
        // Only an exact tick match reuses the verdict. A sweep on any other tick counts.
        return tick == lastMainTick ? lastMainVerdict : HitVerdict.COUNTS;
    }

    private static int oneMore(int misses) {
        return misses == Integer.MAX_VALUE ? misses : misses + 1;
    }

    private void remember(long tick, HitVerdict verdict) {
        lastMainTick = tick;
        lastMainVerdict = verdict;
    }
}

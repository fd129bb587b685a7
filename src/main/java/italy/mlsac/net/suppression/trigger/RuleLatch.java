package italy.mlsac.net.suppression.trigger;

import italy.mlsac.net.suppression.plan.BufferFiring;
import italy.mlsac.net.suppression.plan.BufferRulePlan;

/**
 * One rule watching one threshold, with a latch and a quiet period of its own,
 * so one rule's quiet period never silences another.
 */
final class RuleLatch {

    /**
     * Marks a latch that has never acted. cooledDown tests for it before subtracting, because
     * playerTime minus Long.MIN_VALUE would overflow.
     */
    private static final long NEVER = Long.MIN_VALUE;

    private final BufferRulePlan rule;
    private final double threshold;
    private boolean fired;
    private long lastFiredAt = NEVER;

    /**
     * Passing fired as true treats the threshold as already crossed, so nothing is reported until
     * the buffer drops below it.
     */
    RuleLatch(final BufferRulePlan rule, final double threshold, final boolean fired) {
        this.rule = rule;
        this.threshold = threshold;
        this.fired = fired;
    }

    BufferRulePlan rule() {
        return rule;
    }

    boolean fired() {
        return fired;
    }

    /**
     * @return {@code true} when this crossing is one the plugin acts on — the
     *         first one since the buffer stood below the threshold, the firing
     *         mode allowed it, and the quiet period has run out.
     */
    boolean cross(final double buffer, final long playerTime, final BufferFiring firing) {
        if (buffer < threshold) {
            fired = false; // fell back below: a crossing again is news
            return false;
        }
        if (fired) {
            return false; // it was already over the line — not news
        }
        fired = true; // the crossing is consumed whether or not it acts
        // A crossing blocked here is not retried while the buffer stays above the threshold; it
        // must fall below first.
        if (firing.fires() && cooledDown(playerTime)) {
            lastFiredAt = playerTime;
            return true;
        }
        return false;
    }

    /** Fell back below: a crossing again is news. */
    void rearmBelow(final double buffer) {
        // Only ever clears the latch, never sets it, so a buffer that has climbed is not marked
        // crossed here.
        if (buffer < threshold) {
            fired = false;
        }
    }

    private boolean cooledDown(final long playerTime) {
        // Example: with a quiet period of 5000 and a last firing at 10000, a crossing at 14999 is
        // refused and one at 15000 acts.
        return lastFiredAt == NEVER || playerTime - lastFiredAt >= rule.quietPeriodMillis();
    }
}

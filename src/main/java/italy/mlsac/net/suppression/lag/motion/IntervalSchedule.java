/*
 * Tracks one next-fire time, drawn as an offset from an IntervalRange. Callers run keepFor each
 * tick before due, and reschedule after acting. disarm makes due false until keepFor arms the
 * schedule again.
 */
package italy.mlsac.net.suppression.lag.motion;

import italy.mlsac.net.suppression.chance.EngineRandom;
import italy.mlsac.net.suppression.lag.IntervalRange;

/** 按区间随机抽取的触发节拍。 */
public final class IntervalSchedule {
    private boolean armed;
    private long nextAt;
    private IntervalRange range;

    /** 维持当前区间的节拍：首次布置时抽取下一刻；区间变化且下一刻超出新上限时重抽。 */
    public void keepFor(long now, IntervalRange current, EngineRandom random) {
        if (!armed) {
            armed = true;
            range = current;
            nextAt = now + current.draw(random);
            return;
        }
        if (!current.equals(range)) {
            range = current;
            // A pending time within the new upper bound is kept. For example, with now 1000,
            // nextAt 1800 and a new upper bound of 500, 1800 exceeds 1500, so a new time is drawn.
            if (nextAt > now + current.upperMillis()) {
                nextAt = now + current.draw(random);
            }
        }
    }

    public boolean due(long now) {
        return armed && now >= nextAt;
    }

    /** 触发后按（可能已变化的）区间抽取下一笔。 */
    public void reschedule(long now, EngineRandom random) {
        // Uses the range stored by the last keepFor, so keepFor must have armed the schedule
        // first.
        nextAt = now + range.draw(random);
    }

    public void disarm() {
        armed = false;
    }

    public boolean armed() {
        return armed;
    }

    public long nextAt() {
        return nextAt;
    }
}

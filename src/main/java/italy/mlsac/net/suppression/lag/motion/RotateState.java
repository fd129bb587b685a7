/*
 * Holds the rotate schedule and a counter that hands out negative sync ids. reset disarms the
 * schedule but keeps the counter, so ids keep descending across deactivations.
 */
package italy.mlsac.net.suppression.lag.motion;

/** 旋转欺骗的可变状态：视角同步编号计数器与注入节拍。 */
public final class RotateState {
    private final IntervalSchedule schedule = new IntervalSchedule();
    private int lastSyncId;

    public IntervalSchedule schedule() {
        return schedule;
    }

    /** 发出下一个负的同步编号：逐次递减，到达最小值后回到 -1。 */
    public int nextSyncId() {
        // Starting from 0, ids run -1, -2 and so on; after Integer.MIN_VALUE the next id is -1
        // rather than wrapping to a positive value.
        lastSyncId = lastSyncId == Integer.MIN_VALUE ? -1 : lastSyncId - 1;
        return lastSyncId;
    }

    public void reset() {
        schedule.disarm();
    }
}

/*
 * Holds the setback position history and schedule. reset empties the history and disarms the
 * schedule, so no position recorded before deactivation can be rewound to.
 */
package italy.mlsac.net.suppression.lag.motion;

/** 瞬移欺骗的可变状态：位置历史与注入节拍。 */
public final class SetbackState {
    private final PositionHistory history = new PositionHistory();
    private final IntervalSchedule schedule = new IntervalSchedule();

    public PositionHistory history() {
        return history;
    }

    public IntervalSchedule schedule() {
        return schedule;
    }

    public void reset() {
        history.clear();
        schedule.disarm();
    }
}

/*
 * Immutable timing request in server ticks, built through the three factories. The delay and
 * period are not checked here; each scheduler's timing class clamps them before they are used.
 */
package italy.mlsac.net.schedule;

public record TaskTiming(Cadence cadence, long delayTicks, long everyTicks) {

    public enum Cadence {
        NOW,
        ONCE_LATER,
        REPEATING
    }

    /**
     * One instance is shared because the NOW cadence ignores both tick fields.
     */
    private static final TaskTiming IMMEDIATE = new TaskTiming(Cadence.NOW, 0, 0);

    public static TaskTiming immediately() {
        return IMMEDIATE;
    }

    public static TaskTiming after(long delayTicks) {
        return new TaskTiming(Cadence.ONCE_LATER, delayTicks, 0);
    }

    public static TaskTiming repeating(long delayTicks, long everyTicks) {
        return new TaskTiming(Cadence.REPEATING, delayTicks, everyTicks);
    }

    public boolean repeats() {
        return cadence == Cadence.REPEATING;
    }
}

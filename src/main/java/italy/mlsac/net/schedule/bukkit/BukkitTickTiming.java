/*
 * Clamps Bukkit tick values: delays to 0 or more, periods to 1 or more.
 */
package italy.mlsac.net.schedule.bukkit;

public final class BukkitTickTiming {

    public long delayTicks(long requested) {
        return Math.max(0, requested);
    }

    public long everyTicks(long requested) {
        return Math.max(1, requested);
    }
}

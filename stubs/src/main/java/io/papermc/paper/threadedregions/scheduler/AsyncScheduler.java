// Stand-in for the Folia API type io.papermc.paper.threadedregions.scheduler.AsyncScheduler (host program not available
// here): times are turned into ticks of 50 ms on the stand-in's async queue.
package io.papermc.paper.threadedregions.scheduler;

import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;

public class AsyncScheduler {
    private final BukkitScheduler ticks;

    public AsyncScheduler(BukkitScheduler ticks) { this.ticks = ticks; }

    public ScheduledTask runNow(Plugin plugin, Consumer<ScheduledTask> task) { return ticks.schedule(plugin, task::accept, -1, -1, true); }

    public ScheduledTask runDelayed(Plugin plugin, Consumer<ScheduledTask> task, long delay, TimeUnit unit) {
        return ticks.schedule(plugin, task::accept, unit.toMillis(delay) / 50, -1, true);
    }

    public ScheduledTask runAtFixedRate(Plugin plugin, Consumer<ScheduledTask> task, long delay, long period, TimeUnit unit) {
        return ticks.schedule(plugin, task::accept, unit.toMillis(delay) / 50, Math.max(1, unit.toMillis(period) / 50), true);
    }

    public void cancelTasks(Plugin plugin) { ticks.cancelTasks(plugin); }
}

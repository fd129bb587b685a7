// Stand-in for the Folia API type io.papermc.paper.threadedregions.scheduler.GlobalRegionScheduler (host program not
// available here): mapped onto the stand-in's main-thread tick queue.
package io.papermc.paper.threadedregions.scheduler;

import java.util.function.Consumer;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;

/**
 * Unlike Folia, where GlobalRegionScheduler is an interface, this is a class wrapping a
 * BukkitScheduler.
 */
public class GlobalRegionScheduler {
    private final BukkitScheduler ticks;

    public GlobalRegionScheduler(BukkitScheduler ticks) { this.ticks = ticks; }

    public ScheduledTask run(Plugin plugin, Consumer<ScheduledTask> task) { return ticks.schedule(plugin, task::accept, 0, -1, false); }
    public ScheduledTask runDelayed(Plugin plugin, Consumer<ScheduledTask> task, long delay) { return ticks.schedule(plugin, task::accept, delay, -1, false); }

    public ScheduledTask runAtFixedRate(Plugin plugin, Consumer<ScheduledTask> task, long delay, long period) {
        return ticks.schedule(plugin, task::accept, delay, period, false);
    }

    public void cancelTasks(Plugin plugin) { ticks.cancelTasks(plugin); }
}

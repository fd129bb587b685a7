// Stand-in for the Folia API type io.papermc.paper.threadedregions.scheduler.RegionScheduler (host program not available
// here): the stand-in has one region, so this is the main-thread tick queue.
package io.papermc.paper.threadedregions.scheduler;

import java.util.function.Consumer;
import org.bukkit.World;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;

public class RegionScheduler {
    private final BukkitScheduler ticks;

    public RegionScheduler(BukkitScheduler ticks) { this.ticks = ticks; }

    public ScheduledTask run(Plugin plugin, World world, int chunkX, int chunkZ, Consumer<ScheduledTask> task) {
        return ticks.schedule(plugin, task::accept, 0, -1, false);
    }

    public ScheduledTask runDelayed(Plugin plugin, World world, int chunkX, int chunkZ, Consumer<ScheduledTask> task, long delay) {
        return ticks.schedule(plugin, task::accept, delay, -1, false);
    }

    public ScheduledTask runAtFixedRate(Plugin plugin, World world, int chunkX, int chunkZ, Consumer<ScheduledTask> task,
                                        long delay, long period) {
        return ticks.schedule(plugin, task::accept, delay, period, false);
    }
}

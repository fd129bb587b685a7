// Stand-in for the Folia API type io.papermc.paper.threadedregions.scheduler.EntityScheduler (host program not available
// here): tasks follow an entity on the main-thread tick queue; once it is gone the retired callback runs instead.
package io.papermc.paper.threadedregions.scheduler;

import java.util.function.Consumer;
import org.bukkit.entity.Entity;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;

public class EntityScheduler {
    private final BukkitScheduler ticks;
    private final Entity entity;

    public EntityScheduler(BukkitScheduler ticks, Entity entity) {
        this.ticks = ticks;
        this.entity = entity;
    }

    public ScheduledTask run(Plugin plugin, Consumer<ScheduledTask> task, Runnable retired) {
        return runAtFixedRate(plugin, task, retired, 0, -1);
    }

    public ScheduledTask runDelayed(Plugin plugin, Consumer<ScheduledTask> task, Runnable retired, long delay) {
        return runAtFixedRate(plugin, task, retired, delay, -1);
    }

    public ScheduledTask runAtFixedRate(Plugin plugin, Consumer<ScheduledTask> task, Runnable retired, long delay, long period) {
        if (!entity.isValid()) return null;
        return ticks.schedule(plugin, self -> {
            if (entity.isValid()) {
                task.accept(self);
            } else {
                self.cancel();
                if (retired != null) retired.run();
            }
        }, delay, period, false);
    }
}

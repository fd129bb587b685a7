// Stand-in for the Bukkit API type org.bukkit.scheduler.BukkitTask (host program not available here).
package org.bukkit.scheduler;


public interface BukkitTask {
    boolean isCancelled();
    void cancel();
}

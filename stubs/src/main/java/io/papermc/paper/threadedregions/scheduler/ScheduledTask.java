// Stand-in for the Paper/Folia API type io.papermc.paper.threadedregions.scheduler.ScheduledTask (host program not available here).
package io.papermc.paper.threadedregions.scheduler;

public interface ScheduledTask {
    void cancel();
    boolean isCancelled();
}

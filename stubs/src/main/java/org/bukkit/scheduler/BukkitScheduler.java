// Stand-in for the Bukkit API type org.bukkit.scheduler.BukkitScheduler (host program not available here): sync tasks run
// inside Server.tick() on the main thread when due; async tasks run on a small pool of daemon threads.
package org.bukkit.scheduler;

import io.papermc.paper.threadedregions.scheduler.ScheduledTask;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;
import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

public class BukkitScheduler {
    private final List<Task> queued = new CopyOnWriteArrayList<>();
    private final AtomicInteger ids = new AtomicInteger();
    private final ExecutorService async = Executors.newCachedThreadPool(body -> {
        Thread thread = new Thread(body, "stand-in async");
        thread.setDaemon(true);
        return thread;
    });

    public BukkitTask runTask(Plugin plugin, Runnable task) { return schedule(plugin, t -> task.run(), 0, -1, false); }
    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) { return schedule(plugin, t -> task.run(), delay, -1, false); }
    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) { return schedule(plugin, t -> task.run(), delay, period, false); }
    public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task) { return schedule(plugin, t -> task.run(), -1, -1, true); }
    public BukkitTask runTaskLaterAsynchronously(Plugin plugin, Runnable task, long delay) { return schedule(plugin, t -> task.run(), delay, -1, true); }
    public BukkitTask runTaskTimerAsynchronously(Plugin plugin, Runnable task, long delay, long period) { return schedule(plugin, t -> task.run(), delay, period, true); }
    public void cancelTasks(Plugin plugin) { queued.stream().filter(t -> t.owner == plugin).forEach(Task::cancel); }

    /**
     * Stand-in: queues a task. A negative delay on an async task runs it at once; otherwise it first runs after
     * max(1, delay) ticks and, with a positive period, every period ticks after that.
     */
    public Task schedule(Plugin plugin, Consumer<Task> body, long delay, long period, boolean isAsync) {
        Task task = new Task(ids.incrementAndGet(), plugin, body, isAsync, period > 0 ? period : -1);
        if (isAsync && delay < 0) {
            async.execute(task::run);
            return task;
        }
        task.next = Bukkit.getServer().currentTick() + Math.max(1, delay);
        queued.add(task);
        return task;
    }

    /** Stand-in: runs (or hands to the pool) every task due at this tick, in the order they were made. */
    public void runDue(int tick) {
        queued.removeIf(Task::isCancelled);
        for (Task task : queued.stream().filter(t -> t.next <= tick).sorted(Comparator.comparingInt(t -> t.id)).toList()) {
            if (task.isCancelled()) continue;
            if (task.period > 0) task.next = tick + task.period;
            else queued.remove(task);
            if (task.async) async.execute(task::run);
            else task.run();
        }
    }

    public void shutdown() { async.shutdownNow(); }

    /** A queued task; also Paper's ScheduledTask for the region schedulers. */
    public static final class Task implements BukkitTask, ScheduledTask {
        private final int id;
        private final Plugin owner;
        private final Consumer<Task> body;
        private final boolean async;
        private final long period;
        private volatile long next;
        private volatile boolean cancelled;

        Task(int id, Plugin owner, Consumer<Task> body, boolean async, long period) {
            this.id = id;
            this.owner = owner;
            this.body = body;
            this.async = async;
            this.period = period;
        }

        @Override public boolean isCancelled() { return cancelled; }
        @Override public void cancel() { cancelled = true; }

        void run() {
            if (cancelled) return;
            try {
                body.accept(this);
            } catch (Throwable failure) {
                System.out.println("[Server] Task #" + id + " for " + (owner == null ? "?" : owner.getName())
                        + " generated an exception: " + failure);
                failure.printStackTrace(System.out);
            }
        }
    }
}

/*
 * Runs TaskScheduler requests on the classic Bukkit scheduler. submit visits the lane: main and
 * chunk lanes become synchronous tasks, background lanes become asynchronous ones, and player
 * lanes are wrapped so the task runs only while the player is online. BukkitTickTiming clamps
 * every timing before it reaches Bukkit, and each resulting BukkitTask is wrapped in a
 * BukkitTicket.
 */
package italy.mlsac.net.schedule.bukkit;

import italy.mlsac.net.schedule.LaneRoutes;
import italy.mlsac.net.schedule.TaskLane;
import italy.mlsac.net.schedule.TaskScheduler;
import italy.mlsac.net.schedule.TaskTicket;
import italy.mlsac.net.schedule.TaskTiming;

import java.util.Objects;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitTask;

public final class BukkitTaskScheduler implements TaskScheduler {

    private final Plugin plugin;
    private final BukkitTickTiming timing;

    public BukkitTaskScheduler(Plugin plugin, BukkitTickTiming timing) {
        this.plugin = Objects.requireNonNull(plugin, "plugin");
        this.timing = Objects.requireNonNull(timing, "timing");
    }

    @Override
    public TaskTicket submit(TaskLane lane, TaskTiming when, Runnable task) {
        // Each callback captures when and task, so the lane record only decides which path is
        // taken.
        return lane.route(new LaneRoutes<TaskTicket>() {
            @Override public TaskTicket main() { return onServerThread(when, task); }
            @Override public TaskTicket background() { return offServerThread(when, task); }
            @Override public TaskTicket player(UUID id, Runnable whenGone) {
                return followPlayer(id, whenGone, when, task);
            }
            // Bukkit has no region threads, so chunk-bound work runs on the main thread.
            @Override public TaskTicket chunk(UUID world, int blockX, int blockZ) {
                return onServerThread(when, task);
            }
        });
    }

    @Override
    public boolean onGlobalThread() {
        return Bukkit.isPrimaryThread();
    }

    @Override
    public void revokeEvery() {
        // Player-bound repeats are plain Bukkit tasks owned by the plugin, so this also cancels
        // them.
        Bukkit.getScheduler().cancelTasks(plugin);
    }

    private TaskTicket onServerThread(TaskTiming when, Runnable task) {
        // The switch covers all three cadences, so each call yields one BukkitTask to wrap.
        return new BukkitTicket(switch (when.cadence()) {
            case NOW -> Bukkit.getScheduler().runTask(plugin, task);
            case ONCE_LATER -> Bukkit.getScheduler()
                .runTaskLater(plugin, task, timing.delayTicks(when.delayTicks()));
            case REPEATING -> Bukkit.getScheduler().runTaskTimer(
                plugin, task,
                timing.delayTicks(when.delayTicks()),
                timing.everyTicks(when.everyTicks()));
        });
    }

    private TaskTicket offServerThread(TaskTiming when, Runnable task) {
        return new BukkitTicket(switch (when.cadence()) {
            // Same mapping as onServerThread, but on Bukkit's asynchronous pool.
            case NOW -> Bukkit.getScheduler().runTaskAsynchronously(plugin, task);
            case ONCE_LATER -> Bukkit.getScheduler()
                .runTaskLaterAsynchronously(plugin, task, timing.delayTicks(when.delayTicks()));
            case REPEATING -> Bukkit.getScheduler().runTaskTimerAsynchronously(
                plugin, task,
                timing.delayTicks(when.delayTicks()),
                timing.everyTicks(when.everyTicks()));
        });
    }

    private TaskTicket followPlayer(UUID player, Runnable whenGone, TaskTiming when, Runnable task) {
        // One-shot work checks the player once, at run time: the task runs if the player is
        // online, otherwise whenGone runs.
        if (!when.repeats()) {
            return onServerThread(when, () -> PlayerBoundRepeat.whileOnline(player, task, whenGone));
        }
        // The repeat needs its own ticket to cancel itself, but that ticket exists only after
        // scheduling, so it is bound afterwards.
        var repeat = new PlayerBoundRepeat(player, task, whenGone);
        var handle = onServerThread(when, repeat);
        repeat.bind(handle);
        return handle;
    }

    /**
     * cancel and isCancelled go straight to the wrapped BukkitTask.
     */
    private record BukkitTicket(BukkitTask task) implements TaskTicket {
        @Override public void cancel() { task.cancel(); }
        @Override public boolean isCancelled() { return task.isCancelled(); }
    }
}

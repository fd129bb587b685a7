/*
 * Runs TaskScheduler requests on Folia's schedulers. Main lanes go to the global region scheduler,
 * background lanes to the async scheduler in milliseconds, player lanes to that player's entity
 * scheduler, and chunk lanes to the region scheduler that owns the chunk. FoliaTickTiming clamps
 * every timing, and ticket wraps each ScheduledTask. Repeating entity and region tasks are kept in
 * trackedRepeats, because revokeEvery can cancel by plugin only on the global and async
 * schedulers.
 */
package italy.mlsac.net.schedule.folia;

import io.papermc.paper.threadedregions.scheduler.ScheduledTask;

import italy.mlsac.net.schedule.InertTask;
import italy.mlsac.net.schedule.LaneRoutes;
import italy.mlsac.net.schedule.TaskLane;
import italy.mlsac.net.schedule.TaskScheduler;
import italy.mlsac.net.schedule.TaskTicket;
import italy.mlsac.net.schedule.TaskTiming;

import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

public final class FoliaTaskScheduler implements TaskScheduler {

    private final Plugin plugin;
    private final FoliaTickTiming timing;
    /**
     * A concurrent set, so adds, pruning and revokeEvery can run from different threads.
     */
    private final Set<TaskTicket> trackedRepeats = ConcurrentHashMap.newKeySet();

    public FoliaTaskScheduler(Plugin plugin, FoliaTickTiming timing) {
        this.plugin = Objects.requireNonNull(plugin, "plugin");
        this.timing = Objects.requireNonNull(timing, "timing");
    }

    @Override
    public TaskTicket submit(TaskLane lane, TaskTiming when, Runnable task) {
        // Folia callbacks receive the ScheduledTask; it is ignored here, and the same wrapper
        // serves every lane.
        var body = (Consumer<ScheduledTask>) ignored -> task.run();
        return lane.route(new LaneRoutes<TaskTicket>() {
            @Override public TaskTicket main() { return globalRegion(when, body); }
            @Override public TaskTicket background() { return asyncPool(when, body); }
            @Override public TaskTicket player(UUID id, Runnable whenGone) {
                return entityThread(id, whenGone, when, body);
            }
            @Override public TaskTicket chunk(UUID world, int blockX, int blockZ) {
                return regionThread(world, blockX, blockZ, when, body);
            }
        });
    }

    @Override
    public boolean onGlobalThread() {
        // True only on the global region's tick thread, not on other region threads.
        return Bukkit.isGlobalTickThread();
    }

    @Override
    public void revokeEvery() {
        // Tracked entity and region repeats are cancelled first, then the set is emptied so no cancelled
        // tickets stay held.
        trackedRepeats.forEach(TaskTicket::cancel);
        trackedRepeats.clear();
        // The global and async schedulers support a plugin-wide cancel. One-shot entity and region
        // tasks are not tracked, so they are not cancelled here.
        Bukkit.getGlobalRegionScheduler().cancelTasks(plugin);
        Bukkit.getAsyncScheduler().cancelTasks(plugin);
    }

    private TaskTicket globalRegion(TaskTiming when, Consumer<ScheduledTask> body) {
        var region = Bukkit.getGlobalRegionScheduler();
        return ticket(switch (when.cadence()) {
            case NOW -> region.run(plugin, body);
            case ONCE_LATER -> region.runDelayed(
                plugin, body,
                timing.delayTicks(when.delayTicks()));
            case REPEATING -> region.runAtFixedRate(
                plugin, body,
                timing.delayTicks(when.delayTicks()),
                timing.everyTicks(when.everyTicks()));
        });
    }

    private TaskTicket asyncPool(TaskTiming when, Consumer<ScheduledTask> body) {
        var pool = Bukkit.getAsyncScheduler();
        return ticket(switch (when.cadence()) {
            case NOW -> pool.runNow(plugin, body);
            // Ticks become milliseconds: after(4) waits 200 ms, and after(0) still waits 50 ms.
            case ONCE_LATER -> pool.runDelayed(
                plugin, body,
                timing.asyncMillis(when.delayTicks()),
                TimeUnit.MILLISECONDS);
            case REPEATING -> pool.runAtFixedRate(
                plugin, body,
                timing.asyncMillis(when.delayTicks()),
                timing.asyncMillis(when.everyTicks()),
                TimeUnit.MILLISECONDS);
        });
    }

    private TaskTicket entityThread(UUID player, Runnable whenGone, TaskTiming when, Consumer<ScheduledTask> body) {
        var target = Bukkit.getPlayer(player);
        // An offline or invalid player yields an InertTask, and whenGone is not run here, unlike
        // on the Bukkit path.
        if (target == null || !target.isValid()) {
            return new InertTask();
        }
        var entity = target.getScheduler();
        var handle = ticket(switch (when.cadence()) {
            // whenGone is passed as Folia's retired callback, which runs if the entity is removed
            // before the task executes.
            case NOW -> entity.run(plugin, body, whenGone);
            case ONCE_LATER -> entity.runDelayed(
                plugin, body, whenGone,
                timing.delayTicks(when.delayTicks()));
            case REPEATING -> entity.runAtFixedRate(
                plugin, body, whenGone,
                timing.delayTicks(when.delayTicks()),
                timing.everyTicks(when.everyTicks()));
        });
        // Entity schedulers have no plugin-wide cancel, so repeating tasks are tracked here.
        if (when.repeats()) {
            // Removing cancelled tickets before each add stops the set from filling up with dead
            // repeats.
            trackedRepeats.removeIf(TaskTicket::isCancelled);
            trackedRepeats.add(handle);
        }
        return handle;
    }

    private TaskTicket regionThread(UUID world, int blockX, int blockZ, TaskTiming when, Consumer<ScheduledTask> body) {
        // A null world UUID or an unloaded world yields an InertTask instead of an exception.
        var target = world == null ? null : Bukkit.getWorld(world);
        if (target == null) {
            return new InertTask();
        }
        var region = Bukkit.getRegionScheduler();
        // Block coordinates to chunk coordinates.
        int chunkX = blockX >> 4;
        // The arithmetic shift rounds toward negative infinity: block 17 is in chunk 1, and blocks
        // -1 and -16 are both in chunk -1.
        int chunkZ = blockZ >> 4;
        var handle = ticket(switch (when.cadence()) {
            case NOW -> region.run(plugin, target, chunkX, chunkZ, body);
            case ONCE_LATER -> region.runDelayed(
                plugin, target, chunkX, chunkZ, body,
                timing.delayTicks(when.delayTicks()));
            case REPEATING -> region.runAtFixedRate(
                plugin, target, chunkX, chunkZ, body,
                timing.delayTicks(when.delayTicks()),
                timing.everyTicks(when.everyTicks()));
        });
        // Region schedulers have no plugin-wide cancel, so repeating tasks are tracked here too.
        if (when.repeats()) {
            trackedRepeats.removeIf(TaskTicket::isCancelled);
            trackedRepeats.add(handle);
        }
        return handle;
    }

    private static TaskTicket ticket(ScheduledTask task) {
        // A null result, which entity scheduling can return for an entity that is already retired,
        // becomes an InertTask instead of a null ticket.
        return task == null ? new InertTask() : new FoliaTicket(task);
    }

    /**
     * cancel and isCancelled go straight to Folia's ScheduledTask.
     */
    private record FoliaTicket(ScheduledTask task) implements TaskTicket {
        @Override public void cancel() { task.cancel(); }
        @Override public boolean isCancelled() { return task.isCancelled(); }
    }
}

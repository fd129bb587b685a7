package italy.mlsac.net.features.server;

import italy.mlsac.net.console.LogTopic;
import italy.mlsac.net.console.PluginLog;
import italy.mlsac.net.schedule.TaskLane;
import italy.mlsac.net.schedule.TaskScheduler;
import italy.mlsac.net.schedule.TaskTiming;

import java.util.UUID;
import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Player;

/**
 * Puts work on the thread that owns its state, on both scheduler shapes.
 */
public final class OwningThread {
  private final TaskScheduler scheduler;
  private final boolean folia;
  private final PluginLog log;

  /**
   * @param scheduler the shared scheduler every hop is submitted to.
   * @param folia     whether the server is Folia.
   * @param log       where a dispatch the scheduler refuses is reported.
   */
  public OwningThread(TaskScheduler scheduler, boolean folia, PluginLog log) {
    this.scheduler = scheduler;
    this.folia = folia;
    this.log = log;
  }

  /** Whether the server is Folia. */
  public boolean folia() {
    return folia;
  }

  /** Runs immediately when the caller owns the player, otherwise on their lane. */
  public void withPlayer(UUID id, Consumer<Player> action) {
    // A player who is not online is dropped silently.
    Player player = Bukkit.getPlayer(id);
    if (player == null) {
      return;
    }
    // Runs inline when already on the owning thread, avoiding a scheduler hop.
    if (owns(player)) {
      action.accept(player);
      return;
    }
    laterWithPlayer(id, TaskTiming.immediately(), action);
  }

  /**
   * @param id     the target.
   * @param timing the schedule on their lane.
   * @param action the work; does nothing if they left meanwhile.
   */
  public void laterWithPlayer(UUID id, TaskTiming timing, Consumer<Player> action) {
    submit(TaskLane.following(id), timing, () -> {
      // The player is fetched again because they may quit between submit and run; a dropped action
      // is not reported.
      Player player = Bukkit.getPlayer(id);
      if (player != null) {
        action.accept(player);
      }
    });
  }

  /** Runs immediately when the caller owns the location, otherwise on that chunk's lane. */
  public void atLocation(Location place, Runnable action) {
    World world = place.getWorld();
    // A location with no world is dropped.
    if (world == null) {
      return;
    }
    if (ownsLocation(place)) {
      action.run();
      return;
    }
    submit(
        TaskLane.chunkAt(world.getUID(), place.getBlockX(), place.getBlockZ()),
        TaskTiming.immediately(),
        action);
  }

  /** Server-wide work runs now where allowed, otherwise on the global lane. */
  public void onGlobal(Runnable action) {
    // On Folia this never runs inline, even on the global thread; it is always submitted.
    if (!folia && scheduler.onGlobalThread()) {
      action.run();
      return;
    }
    submit(TaskLane.MAIN, TaskTiming.immediately(), action);
  }

  /** Whether the current thread owns the player. */
  public boolean owns(Player player) {
    // Off Folia, the primary thread owns every player and every location.
    return folia ? Bukkit.isOwnedByCurrentRegion(player) : Bukkit.isPrimaryThread();
  }

  /** Whether the current thread owns the location. */
  private boolean ownsLocation(Location place) {
    return folia ? Bukkit.isOwnedByCurrentRegion(place) : Bukkit.isPrimaryThread();
  }

  /** A task the scheduler refused is logged and dropped, never allowed to abort the caller. */
  private void submit(TaskLane lane, TaskTiming timing, Runnable action) {
    try {
      scheduler.submit(lane, timing, action);
    } catch (RuntimeException refused) {
      log.warn(LogTopic.GENERAL, "A server task could not be scheduled: " + refused.getMessage());
    }
  }
}

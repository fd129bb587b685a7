/*
 * Turns menu operations into Bukkit inventory actions, hopping each one through
 * OwningThread.withPlayer to the thread that owns the player involved, which skips players no
 * longer online. open builds a MenuHolder, paints it and records it in OpenMenus before showing
 * it; redraw and close act only when OpenMenus reports the viewer is looking at a plugin menu.
 * Suspect queries delegate to SuspectRows, and console commands are queued on the main lane.
 */
package italy.mlsac.net.features.server;

import italy.mlsac.net.features.live.ConsoleCommands;
import italy.mlsac.net.features.live.SuspectRows;
import italy.mlsac.net.features.server.menu.ItemFaces;
import italy.mlsac.net.features.server.menu.MenuHolder;
import italy.mlsac.net.features.server.menu.OpenMenus;
import italy.mlsac.net.menu.CrystalReadout;
import italy.mlsac.net.menu.MenuCanvas;
import italy.mlsac.net.menu.MenuFrame;
import italy.mlsac.net.menu.SuspectRow;
import italy.mlsac.net.player.PlayerDirectory;
import italy.mlsac.net.player.PlayerView;
import italy.mlsac.net.schedule.TaskLane;
import italy.mlsac.net.schedule.TaskScheduler;
import italy.mlsac.net.schedule.TaskTiming;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.entity.Player;

/**
 * Draws menu frames into live inventories and resolves menu queries against
 * live players on their owning threads.
 */
public final class BukkitMenuCanvas implements MenuCanvas {
  private final PlayerDirectory players;
  private final TaskScheduler scheduler;
  private final OwningThread threads;
  private final ConsoleCommands console;
  private final SuspectRows rows;
  private final ItemFaces faces;
  private final OpenMenus menus;

  /**
   * @param players   the viewer resolver.
   * @param scheduler dispatches viewer-owned work in its lane.
   * @param threads   owning-thread dispatch for player and location work.
   * @param console   the guarded console.
   * @param rows      the live suspect rows.
   * @param faces     the item painter.
   * @param menus     the plugin-open inventory record.
   */
  public BukkitMenuCanvas(
      PlayerDirectory players, TaskScheduler scheduler, OwningThread threads,
      ConsoleCommands console, SuspectRows rows, ItemFaces faces, OpenMenus menus) {
    this.players = players;
    this.scheduler = scheduler;
    this.threads = threads;
    this.console = console;
    this.rows = rows;
    this.faces = faces;
    this.menus = menus;
  }

  @Override
  public void open(UUID viewer, MenuFrame frame) {
    threads.withPlayer(viewer, player -> {
      MenuHolder holder = new MenuHolder(viewer, frame.size(), frame.title());
      faces.paint(holder.getInventory(), frame);
      // Recorded before the inventory is shown so later redraw and close calls, and the shared
      // click routing, find this holder through viewedBy.
      menus.opened(holder);
      player.openInventory(holder.getInventory());
    });
  }

  @Override
  public void redraw(UUID viewer, MenuFrame frame) {
    // Paint only the plugin-open inventory, never another container the viewer has open.
    threads.withPlayer(viewer, player -> menus.viewedBy(player)
        .ifPresent(holder -> faces.paint(holder.getInventory(), frame)));
  }

  @Override
  public void close(UUID viewer) {
    // A chest or other container the viewer has open is left open; only a plugin menu is closed.
    threads.withPlayer(viewer, player -> menus.viewedBy(player)
        .ifPresent(holder -> player.closeInventory()));
  }

  @Override
  public void send(UUID viewer, String coloredText) {
    // No thread hop here; the message goes through the player view, and offline or unknown viewers
    // are silently skipped.
    players.byId(viewer).filter(PlayerView::online)
        .ifPresent(view -> view.sendMessage(coloredText));
  }

  @Override
  public void teleport(UUID viewer, UUID target) {
    // Two hops: the suspect's location is read on the suspect's owning thread, then the viewer is
    // moved on the viewer's thread; if either player is offline at their hop, nothing happens.
    threads.withPlayer(target, suspect -> {
      Location destination = suspect.getLocation();
      threads.withPlayer(viewer, player -> move(player, destination));
    });
  }

  @Override
  public void runConsoleNextTick(String command) {
    // Always queued on the main lane, even when called from the main thread, so the command runs
    // outside the caller's current task.
    scheduler.submit(TaskLane.MAIN, TaskTiming.immediately(), () -> console.dispatch(command));
  }

  @Override
  public void onViewerThread(UUID viewer, Runnable task) {
    // Goes to the scheduler directly rather than OwningThread, so the task is always queued and
    // runs even if the viewer has left.
    scheduler.submit(TaskLane.following(viewer), TaskTiming.immediately(), task);
  }

  @Override
  public List<SuspectRow> onlineSuspects() {
    return rows.onlineSuspects();
  }

  @Override
  public Optional<SuspectRow> suspect(UUID player) {
    return rows.suspect(player);
  }

  @Override
  public CrystalReadout crystal() {
    return rows.crystal();
  }

  @Override
  public boolean online(UUID player) {
    // An unknown id counts as offline.
    return players.byId(player).map(PlayerView::online).orElse(false);
  }

  private void move(Player player, Location destination) {
    // On Folia the asynchronous teleport is used, since the destination may belong to a region
    // owned by another thread.
    if (threads.folia()) {
      player.teleportAsync(destination);
    } else {
      player.teleport(destination);
    }
  }
}

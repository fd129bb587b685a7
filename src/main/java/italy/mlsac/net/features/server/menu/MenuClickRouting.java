package italy.mlsac.net.features.server.menu;

import italy.mlsac.net.menu.MenuDesk;

import java.util.Optional;
import java.util.UUID;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.inventory.InventoryEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

/**
 * Routes events on our menus: clicks are cancelled and forwarded by slot, drags cancelled, and the
 * open-menu registry cleaned up on close and quit.
 */
public final class MenuClickRouting implements Listener {

  private final MenuDesk desk;
  private final OpenMenus menus;

  public MenuClickRouting(MenuDesk desk, OpenMenus menus) {
    this.desk = desk;
    this.menus = menus;
  }

  /** Cancels a click on our menu and forwards a press on a button to the desk. */
  @EventHandler(priority = EventPriority.HIGHEST)
  public void clicked(InventoryClickEvent event) {
    // HIGHEST runs after lower priorities, so this cancel is the last word before MONITOR
    // listeners.
    if (ourMenu(event, event.getWhoClicked().getUniqueId()).isEmpty()) return;

    // Any click is cancelled while our menu is on top, including clicks in the player's own
    // inventory below, so shift-clicks cannot move items in.
    event.setCancelled(true);
    UUID viewer = event.getWhoClicked().getUniqueId();
    // A button press goes to the desk only when the desk owns this viewer.
    if (pressedButton(event.getInventory(), event.getRawSlot()) && desk.owns(viewer)) {
      desk.clicked(viewer, event.getWhoClicked().getName(), event.getRawSlot(), ClickKinds.of(event.getClick()));
    }
  }

  /** Drags on our menus are always cancelled. */
  @EventHandler(priority = EventPriority.HIGHEST)
  public void dragged(InventoryDragEvent event) {
    ourMenu(event, event.getWhoClicked().getUniqueId()).ifPresent(holder -> event.setCancelled(true));
  }

  /** Drops the closed menu from the registry. */
  @EventHandler(priority = EventPriority.MONITOR)
  public void closed(InventoryCloseEvent event) {
    // MONITOR, since this is bookkeeping that should follow every other listener.
    ourMenu(event, event.getPlayer().getUniqueId()).ifPresent(menus::closed);
  }

  /** A player who leaves takes their menu with them. */
  @EventHandler(priority = EventPriority.MONITOR)
  public void left(PlayerQuitEvent event) {
    // This removes the entry unconditionally, unlike closed.
    menus.forget(event.getPlayer().getUniqueId());
  }

  /** The menu involved in {@code event}, when the top inventory is one of ours. */
  private java.util.Optional<MenuHolder> ourMenu(InventoryEvent event, UUID viewer) {
    var top = event.getInventory();
    MenuHolder shown = menus.shownTo(viewer);
    // Fast path: the viewer's recorded menu, matched by inventory equality.
    if (shown != null && shown.getInventory().equals(top)) return java.util.Optional.of(shown);

    // Otherwise recognise our menu by its holder, but only while any menu is open at all.
    if (!menus.anyShown() || top.getType() != InventoryType.CHEST) return java.util.Optional.empty();
    // Only chest inventories are checked here, and only while some menu is recorded, so an event
    // with no menus open skips the holder lookup.
    return java.util.Optional.ofNullable(top.getHolder())
        .filter(MenuHolder.class::isInstance)
        .map(MenuHolder.class::cast);
  }

  /** A press counts only on a slot of the top inventory that holds an item. */
  private static boolean pressedButton(Inventory top, int rawSlot) {
    // Raw slots at or past the top size belong to the player's inventory. Negative ones, such as a
    // click outside the window, never count.
    if (rawSlot < 0 || rawSlot >= top.getSize()) return false;
    ItemStack face = top.getItem(rawSlot);
    // Empty or air slots are not buttons.
    return face != null && !face.getType().isAir();
  }
}

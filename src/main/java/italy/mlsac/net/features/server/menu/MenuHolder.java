package italy.mlsac.net.features.server.menu;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

/**
 * The {@link InventoryHolder} on every menu we show: the proof that the inventory is ours. It also
 * records the id of the player the menu is shown to.
 */
public final class MenuHolder implements InventoryHolder {

  private final UUID viewer;
  private final Inventory inventory;

  /** Creates a menu of {@code size} slots under {@code title} for {@code viewer}. */
  public MenuHolder(UUID viewer, int size, String title) {
    this.viewer = viewer;
    // Passing this as holder is what lets the routing recognise the inventory. It is created once,
    // so getInventory always returns the same one. Chest sizes must be multiples of 9, such as 27.
    this.inventory = Bukkit.createInventory(this, size, title);
  }

  /** The player the menu is shown to. */
  public UUID viewer() {
    return viewer;
  }

  @Override
  public Inventory getInventory() {
    return inventory;
  }
}

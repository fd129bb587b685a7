package italy.mlsac.net.features.server.menu;

import italy.mlsac.net.features.server.catalog.BukkitMaterials;
import italy.mlsac.net.menu.ItemFace;
import italy.mlsac.net.menu.MenuFrame;

import java.util.Map;

import org.bukkit.Material;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/** Paints a {@link MenuFrame} into an inventory. */
public final class ItemFaces {

  /** Painted when a spec names nothing that exists, so the menu never shows a hole. */
  static final String FALLBACK = "PAPER";

  private final BukkitMaterials materials;

  public ItemFaces(BukkitMaterials materials) {
    this.materials = materials;
  }

  /**
   * Clears {@code inventory} and paints {@code frame} into it. Strict {@code setItem(slot, item)}
   * indexing, no shifting.
   */
  public void paint(Inventory inventory, MenuFrame frame) {
    // Clearing first keeps slots missing from this frame from showing the previous frame's items.
    inventory.clear();
    for (Map.Entry<Integer, ItemFace> entry : frame.items().entrySet()) {
      // A 27-slot inventory accepts keys 0 to 26, and every other key is dropped.
      int slot = entry.getKey();
      // A slot outside the inventory is skipped rather than thrown on.
      if (slot >= 0 && slot < inventory.getSize()) {
        inventory.setItem(slot, stack(entry.getValue()));
      }
    }
  }

  ItemStack stack(ItemFace face) {
    // The order is the named material, then FALLBACK through the catalog, then Material.PAPER
    // directly if even that lookup comes back empty.
    Material material =
        materials.item(face.material()).or(() -> materials.item(FALLBACK))
            .orElse(Material.PAPER);
    ItemStack stack = new ItemStack(material);
    ItemMeta meta = stack.getItemMeta();
    // With no meta, the stack is returned bare, without name or lore.
    if (meta != null) {
      meta.setDisplayName(face.name());
      // Empty lore leaves the meta's lore untouched.
      if (!face.lore().isEmpty()) meta.setLore(face.lore());
      stack.setItemMeta(meta);
    }
    return stack;
  }
}

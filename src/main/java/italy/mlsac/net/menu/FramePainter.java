package italy.mlsac.net.menu;

import italy.mlsac.net.text.LegacyColorizer;
import italy.mlsac.net.text.TemplateValues;

import java.util.List;
import java.util.Map;

/** Turns a blueprint into the items a canvas paints: colours names, lore and the title,
 *  places buttons and fills empty cells. */
public final class FramePainter {

  /** What an unknown or missing material becomes. */
  static final String FALLBACK_MATERIAL = "PAPER";

  private final LegacyColorizer colors;
  private final MaterialCatalog materials;

  public FramePainter(LegacyColorizer colors, MaterialCatalog materials) {
    this.colors = colors;
    this.materials = materials;
  }

  public ItemFace item(String material, String name, List<String> lore, TemplateValues values) {
    // Placeholders are applied before colouring, so colour codes inside the values are coloured
    // too.
    return new ItemFace(
        material(material),
        colors.colorize(values.apply(name)),
        lore.stream().map(line -> colors.colorize(values.apply(line))).toList());
  }

  public String title(String raw, TemplateValues values) {
    return colors.colorize(values.apply(raw));
  }

  /** Places a button's face at its slot. */
  public void button(Map<Integer, ItemFace> items, MenuButton button, TemplateValues values) {
    // A later button at the same slot replaces the earlier face.
    items.put(button.slot(), item(button.material(), button.name(), button.lore(), values));
  }

  /** Fills every slot outside the list that is still empty with the filler. Without a
   *  filler nothing is filled. */
  public void fill(Map<Integer, ItemFace> items, MenuBlueprint blueprint) {
    blueprint
        .fillerMaterial()
        .ifPresent(
            filler -> {
              // One shared face serves every filler cell.
              ItemFace face = new ItemFace(material(filler), ItemFace.FILLER_NAME, List.of());
              // putIfAbsent keeps the faces placed earlier. List slots stay empty even when
              // unused.
              for (int slot = 0; slot < blueprint.size(); slot++)
                if (!blueprint.listSlots().contains(slot)) items.putIfAbsent(slot, face);
            });
  }

  private String material(String requested) {
    // A null or unknown material becomes PAPER, so every item gets a material.
    return requested != null && materials.isItem(requested) ? requested : FALLBACK_MATERIAL;
  }
}

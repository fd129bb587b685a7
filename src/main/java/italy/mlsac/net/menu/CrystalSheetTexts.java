package italy.mlsac.net.menu;

import java.util.List;

/** Everything the dossier's crystal readout shows, material included, as read from the skin. */
public record CrystalSheetTexts(
    String material,
    String name,
    List<String> lore,
    String line,
    String none,
    List<String> head,
    String moduleName,
    List<String> moduleLore,
    String kindOn,
    String kindOff,
    String modeAlert,
    String modePunish) {

  /**
   * The three lists are copied once, so the texts stay fixed after the skin is read. A null list
   * or line throws.
   */
  public CrystalSheetTexts {
    lore = List.copyOf(lore);
    head = List.copyOf(head);
    moduleLore = List.copyOf(moduleLore);
  }
}

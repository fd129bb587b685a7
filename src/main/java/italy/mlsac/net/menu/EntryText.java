package italy.mlsac.net.menu;

import java.util.List;

/** One history row's text: its name and lore lines. */
public record EntryText(String name, List<String> lore) {

  /**
   * Copied, so the lore is fixed. A null list or line throws.
   */
  public EntryText {
    lore = List.copyOf(lore);
  }

  /** The same text with the fallback lines when the lore is empty. */
  EntryText orLore(List<String> fallback) {
    // Only an empty lore is replaced; the name always stays.
    return lore.isEmpty() ? new EntryText(name, fallback) : this;
  }
}

package italy.mlsac.net.config.menu;

import java.util.List;
import java.util.Optional;

/**
 * Templates for rows inside the data-bound zones ({@link MenuSheetSpec#listSlots()}).
 *
 * @param name optional name template
 * @param lore optional lore-line templates
 */
public record MenuEntryTemplate(Optional<String> name, Optional<List<String>> lore) {

  /**
   * Copies a present lore list; absent stays absent, which differs from a present empty list.
   */
  public MenuEntryTemplate {
    lore = lore.map(List::copyOf);
  }
}

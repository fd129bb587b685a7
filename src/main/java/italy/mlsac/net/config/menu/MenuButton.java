package italy.mlsac.net.config.menu;

import italy.mlsac.net.menu.ButtonAction;

import java.util.List;
import java.util.Optional;

/**
 * A single clickable button in a dashboard menu.
 *
 * @param slot    0-based slot index (row-major); rendered only when below {@code rows*9}
 * @param action  the action the button performs
 * @param material the Bukkit material key shown in the icon (e.g. {@code SHIELD})
 * @param name    the button's display name
 * @param lore    optional lore lines
 * @param command present only when {@code action == COMMAND}; the command the server runs
 */
public record MenuButton(
    int slot,
    ButtonAction action,
    String material,
    String name,
    List<String> lore,
    Optional<String> command
) {
  /**
   * Copies lore so later changes to the caller's list do not reach the record; a null list or null
   * line throws.
   */
  public MenuButton {
    lore = List.copyOf(lore);
  }
}

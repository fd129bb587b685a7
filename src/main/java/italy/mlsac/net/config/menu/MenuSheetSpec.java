package italy.mlsac.net.config.menu;

import java.util.List;
import java.util.Optional;
import java.util.TreeSet;

/**
 * One dashboard menu's configurable layout with a slot-based overlay (buttons). Slot indices are
 * 0-based, row-major; slots at or beyond {@code rows*9} are skipped at render time.
 *
 * @param title     configured title; empty &rarr; server default
 * @param rows      chest-row count clamped by the reader to {@code 1..6}
 * @param filler    decorative filler configuration
 * @param listSlots configured data rows
 * @param entry     templates for rows filling {@link #listSlots()}
 * @param buttons   clickable button entries
 */
public record MenuSheetSpec(
    Optional<String> title,
    int rows,
    MenuFiller filler,
    List<Integer> listSlots,
    MenuEntryTemplate entry,
    List<MenuButton> buttons
) {

  public MenuSheetSpec {
    listSlots = List.copyOf(listSlots);
    buttons = List.copyOf(buttons);
  }

  /**
   * {@link #listSlots()} with out-of-range indices dropped and duplicates removed, in ascending
   * order.
   *
   * @return valid, deduplicated list slots
   */
  public List<Integer> renderedListSlots() {
    final TreeSet<Integer> slots = new TreeSet<>();
    for (final int slot : listSlots) {
      // Slots were clamped to 0..53 on read, so only the upper bound needs checking; with 3 rows,
      // slots 27 and above are dropped.
      if (slot < rows * 9) {
        slots.add(slot);
      }
    }
    return List.copyOf(slots);
  }

  /**
   * {@link #buttons()} filtered to in-range slots that do not collide with a list slot.
   *
   * @return renderable buttons, in order
   */
  public List<MenuButton> renderedButtons() {
    final List<Integer> listSlots = renderedListSlots();
    return buttons.stream()
        .filter(b -> b.slot() < rows * 9 && !listSlots.contains(b.slot()))
        .toList();
  }
}

/*
 * Builds menu layouts from the "menu-layouts" section of a settings layer, laid over the layouts
 * of a lower tier. For each menu id the section names, readLayout gathers title, rows, filler,
 * list slots, entry templates and buttons into a MenuSheetSpec. Text length, lore lines, slot
 * indices and the button count are all bounded. A bad button entry is reported through the layer's
 * drop call and skipped, so the rest of the menu still loads.
 */
package italy.mlsac.net.config.menu;

import italy.mlsac.net.config.CleanText;
import italy.mlsac.net.config.SettingsLayer;
import italy.mlsac.net.menu.ButtonAction;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.OptionalInt;
import java.util.regex.Pattern;

public final class MenuReader {

  private static final String ROOT = "menu-layouts";
  /**
   * One to forty upper-case letters, digits or underscores, so "SHIELD" passes and "shield" fails.
   */
  private static final Pattern MATERIAL = Pattern.compile("^[A-Z0-9_]{1,40}$");
  private static final int MAX_TEXT = 96;
  private static final int MAX_LORE = 10;
  /**
   * Six rows of nine slots.
   */
  private static final int MAX_BUTTONS = 54;
  private static final int MAX_COMMAND = 256;
  private static final String DEFAULT_BUTTON_MATERIAL = "PAPER";

  /**
   * Applies a layer on top of {@code lower}: only menus the layer defines are replaced, everything
   * else keeps the lower value.
   *
   * @param lower the base layout
   * @param layer this tier's layer
   * @return the menu layouts
   */
  public MenuLayouts read(final MenuLayouts lower, final SettingsLayer layer) {
    final Optional<SettingsLayer> section = layer.section(ROOT);
    if (section.isEmpty()) {
      return lower;
    }
    final Map<MenuId, MenuSheetSpec> layouts = new EnumMap<>(MenuId.class);
    // The lower tier is copied first so that menus this layer leaves out keep their earlier
    // layout.
    layouts.putAll(lower.layouts());
    for (final MenuId id : MenuId.values()) {
      // A menu the layer names replaces the lower layout as a whole; fields it omits take this
      // reader's defaults (six rows, filler on), not the lower tier's values.
      section.get().section(id.id()).ifPresent(menu -> layouts.put(id, readLayout(menu)));
    }
    return new MenuLayouts(layouts);
  }

  private MenuSheetSpec readLayout(final SettingsLayer menu) {
    final Optional<String> title = menu.text("title", MAX_TEXT);
    final int rows = menu.intClamped("rows", 1, 6).orElse(6);
    final MenuFiller filler =
        new MenuFiller(
            menu.bool("filler.enabled").orElse(true),
            menu.has("filler.material") ? material(menu, "filler.material") : Optional.empty());
    final List<Integer> slots = readSlots(menu);
    final MenuEntryTemplate entry =
        new MenuEntryTemplate(menu.text("entry.name", MAX_TEXT), readLore(menu, "entry.lore"));
    final List<MenuButton> buttons = readButtons(menu);
    return new MenuSheetSpec(title, rows, filler, slots, entry, buttons);
  }

  private static Optional<String> material(final SettingsLayer layer, final String path) {
    // Only keys of upper-case letters, digits and underscores are accepted.
    return layer.matching(path, MATERIAL);
  }

  private static List<Integer> readSlots(final SettingsLayer menu) {
    final List<Integer> slots = new ArrayList<>();
    menu.list("list")
        .ifPresent(
            list -> {
              for (final Object raw : list) {
                if (raw instanceof Number number) {
                  // Numbers are truncated by longValue, then clamped, so 70 becomes 53, -3 becomes
                  // 0 and 2.9 becomes 2; entries that are not numbers are skipped without a
                  // report.
                  slots.add((int) Math.max(0, Math.min(53, number.longValue())));
                }
              }
            });
    return slots;
  }

  private static Optional<List<String>> readLore(final SettingsLayer layer, final String path) {
    final Optional<List<?>> list = layer.list(path);
    if (list.isEmpty()) {
      return Optional.empty();
    }
    final List<String> lines = new ArrayList<>();
    for (final Object raw : list.get()) {
      // Only the first ten string entries are kept; entries that are not strings neither count nor
      // stop the loop.
      if (lines.size() >= MAX_LORE) {
        break;
      }
      if (raw instanceof String text) {
        lines.add(CleanText.of(text, MAX_TEXT));
      }
    }
    // A list that is present but empty gives an empty list, not an empty Optional.
    return Optional.of(lines);
  }

  private List<MenuButton> readButtons(final SettingsLayer menu) {
    final List<MenuButton> buttons = new ArrayList<>();
    final Optional<List<?>> list = menu.list("buttons");
    if (list.isEmpty()) {
      return buttons;
    }
    // Stops once 54 buttons are accepted; rejected entries do not count toward the limit.
    for (int i = 0; i < list.get().size() && buttons.size() < MAX_BUTTONS; i++) {
      final Object raw = list.get().get(i);
      final String label = "buttons[" + i + "]";
      if (raw instanceof Map<?, ?> map) {
        readButton(menu.element(map, label)).ifPresent(buttons::add);
      } else {
        menu.drop(label, "not an object");
      }
    }
    return buttons;
  }

  private Optional<MenuButton> readButton(final SettingsLayer button) {
    final OptionalInt slot = button.intClamped("slot", 0, 53);
    final Optional<ButtonAction> action =
        button.text("action", 16).flatMap(ButtonAction::fromId);
    final Optional<String> material =
        button.has("material") ? material(button, "material") : Optional.of(DEFAULT_BUTTON_MATERIAL);
    if (slot.isEmpty() || action.isEmpty() || material.isEmpty()) {
      button.drop("", "button needs slot, a known action and a valid material");
      return Optional.empty();
    }
    final Optional<String> command =
        action.get() == ButtonAction.COMMAND ? button.text("command", MAX_COMMAND) : Optional.empty();
    return Optional.of(
        new MenuButton(
            slot.getAsInt(),
            action.get(),
            material.get(),
            button.text("name", MAX_TEXT).orElse(" "),
            readLore(button, "lore").orElse(List.of()),
            command));
  }
}

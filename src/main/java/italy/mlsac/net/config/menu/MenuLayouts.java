package italy.mlsac.net.config.menu;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;
import java.util.Optional;

/**
 * The configured layout for each dashboard menu. Menus absent from {@link #layouts} use whatever
 * defaults the server ships. Immutable.
 *
 * @param layouts per-menu layouts keyed by {@link MenuId}
 */
public record MenuLayouts(Map<MenuId, MenuSheetSpec> layouts) {

  public MenuLayouts {
    // An empty input becomes Map.of() because new EnumMap<>(Map) throws on an empty map that is
    // not an EnumMap; otherwise iteration follows MenuId order.
    layouts = layouts.isEmpty() ? Map.of() : Collections.unmodifiableMap(new EnumMap<>(layouts));
  }

  /**
   * An empty layout set (every menu uses the server's shipped layout).
   *
   * @return shipped layouts
   */
  public static MenuLayouts shipped() {
    return new MenuLayouts(Map.of());
  }

  /**
   * Looks up the configured layout for a menu.
   *
   * @param id menu id
   * @return the configured layout, or empty when the server ships one
   */
  public Optional<MenuSheetSpec> layout(final MenuId id) {
    return Optional.ofNullable(layouts.get(id));
  }
}

package italy.mlsac.net.features.settings;

import italy.mlsac.net.config.menu.MenuButton;
import italy.mlsac.net.config.menu.MenuId;
import italy.mlsac.net.config.menu.MenuSheetSpec;
import italy.mlsac.net.menu.ButtonAction;
import italy.mlsac.net.menu.MenuLayouts;
import italy.mlsac.net.menu.PresetMenu;

import java.util.Optional;

/// Translates the menu config's sheets into the plugin-agnostic shapes the menus open and lay out.
///
/// Each sheet is looked up by id, so a sheet that is missing comes out empty, and a button whose
/// action is not known is skipped.
///
final class MenuTranslation {

  /// Translates the operator's sheets.
  ///
  /// @param layouts the menu config
  ///
  /// @return the sheets the menus open
  MenuLayouts translate(italy.mlsac.net.config.menu.MenuLayouts layouts) {
    // Only these four ids are read, in this order. Any other sheet in the config is ignored.
    return new MenuLayouts(
        sheet(layouts, MenuId.SUSPECTS),
        sheet(layouts, MenuId.CHECKS),
        sheet(layouts, MenuId.KICKS),
        sheet(layouts, MenuId.PROFILE));
  }

  private static Optional<PresetMenu> sheet(
      italy.mlsac.net.config.menu.MenuLayouts layouts, MenuId id) {
    // A sheet absent from the map, or mapped to null, becomes an empty Optional instead of
    // failing.
    return Optional.ofNullable(layouts.layouts().get(id)).map(MenuTranslation::menu);
  }

  private static PresetMenu menu(MenuSheetSpec spec) {
    return new PresetMenu(
        spec.title(),
        spec.rows(),
        spec.filler().enabled(),
        spec.filler().material(),
        spec.listSlots(),
        spec.entry().name(),
        spec.entry().lore(),
        spec.buttons().stream()
            .map(MenuTranslation::button)
            .flatMap(Optional::stream)
            .toList());
  }

  private static Optional<italy.mlsac.net.menu.MenuButton> button(MenuButton button) {
    // An unknown action id yields empty, so the button is skipped. A missing command becomes the
    // empty string, so a menu button never carries an Optional.
    return ButtonAction.fromId(button.action().id())
        .map(
            action ->
                new italy.mlsac.net.menu.MenuButton(
                    button.slot(),
                    action,
                    button.material(),
                    button.name(),
                    button.lore(),
                    button.command().orElse("")));
  }
}

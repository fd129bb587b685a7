/*
 * Shows a single notice item in the list's middle slot, plus only the BACK and CLOSE buttons and
 * the filler, under the blueprint's title filled with the title values. render builds and stores
 * the frame, and click reads that stored frame, so a click before any render, or on a slot the
 * frame left empty, yields Nothing. BACK returns the reaction given at construction, and CLOSE
 * closes.
 */
package italy.mlsac.net.menu;

import italy.mlsac.net.text.TemplateValues;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/** What a dossier tab shows instead of rows: the reason in the list's middle slot, and
 *  the way back. */
final class DossierNoticeMenu implements OpenMenu {

  /** The material the notice item wears. */
  static final String NOTICE_MATERIAL = "BARRIER";

  private final MenuBlueprint blueprint;
  private final FramePainter painter;
  private final TemplateValues titleValues;
  /**
   * The already-resolved notice text, used as the item's name; painter.item still applies the
   * title values and colours to it.
   */
  private final String notice;
  private final MenuReaction back;

  /**
   * Null until render runs; click relies on it to ignore slots with nothing drawn.
   */
  private MenuFrame frame;

  DossierNoticeMenu(
      MenuBlueprint blueprint,
      FramePainter painter,
      TemplateValues titleValues,
      String notice,
      MenuReaction back) {
    this.blueprint = blueprint;
    this.painter = painter;
    this.titleValues = titleValues;
    this.notice = notice;
    this.back = back;
  }

  @Override
  public MenuFrame render() {
    Map<Integer, ItemFace> items = new HashMap<>();
    items.put(
        blueprint.middleListSlot(),
        painter.item(NOTICE_MATERIAL, notice, List.of(), titleValues));
    // Only the BACK and CLOSE buttons are shown.
    for (MenuButton button : blueprint.buttons())
      if (button.action() == ButtonAction.BACK || button.action() == ButtonAction.CLOSE)
        painter.button(items, button, titleValues);
    painter.fill(items, blueprint);
    frame =
        new MenuFrame(painter.title(blueprint.title(), titleValues), blueprint.size(), items);
    return frame;
  }

  @Override
  public MenuReaction click(int slot, ClickKind click) {
    if (frame == null || frame.at(slot).isEmpty()) return new MenuReaction.Nothing();
    // A button with another action was never painted, but the filler may cover its slot, so
    // frame.at passes; the default branch then returns Nothing.
    Optional<MenuButton> button = blueprint.firstButtonAt(slot);
    if (button.isEmpty()) return new MenuReaction.Nothing();
    return switch (button.get().action()) {
      case BACK -> back;
      case CLOSE -> new MenuReaction.Close();
      default -> new MenuReaction.Nothing();
    };
  }
}

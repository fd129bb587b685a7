/*
 * Lays out one page of a player's history entries in the blueprint's list slots, with page buttons
 * and a way back. The constructor cuts the entries to the number of list slots. render turns each
 * entry into an item whose material and text depend on its kind, and asks a PageSpan, built from
 * the page's numbers, which buttons to paint and with what values. click reads the frame stored by
 * render and turns previous or next into the request moved to the neighbouring page, but only when
 * the span allows it.
 */
package italy.mlsac.net.menu;

import italy.mlsac.net.dossier.DossierTimes;
import italy.mlsac.net.dossier.HistoryEntry;
import italy.mlsac.net.dossier.HistoryPage;
import italy.mlsac.net.text.TemplateValues;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/** A player's history entries as paged items. */
final class HistoryBoard implements OpenMenu {

  /** Built-in lore lines, used where the skin lays out none for a row. */
  static final List<String> FALLBACK_LORE = List.of("&7{MODEL} &8| {PERCENT}", "&7{AGO}");
  /**
   * Fallback lore for suppression rows when the skin's suppression text has no lore.
   */
  static final List<String> SUPPRESSION_LORE =
      List.of("&7{TRIGGER} &8#{LEVEL}", "&7{ACTIONS}", "&7{AGO}");

  /** What punish and suppression rows wear; detections take their shade's pane. */
  static final String PUNISH_MATERIAL = "IRON_SWORD";

  static final String SUPPRESSION_MATERIAL = "SHIELD";
  /** Shown where the page is empty. */
  static final String EMPTY_MATERIAL = "BARRIER";

  private final MenuBlueprint blueprint;
  private final FramePainter painter;
  private final HistoryPage history;
  private final HistoryTexts texts;
  private final DossierTimes times;
  private final MenuReaction.OpenHistory request;
  private final List<HistoryEntry> shown;

  private MenuFrame frame;

  HistoryBoard(
      MenuBlueprint blueprint,
      FramePainter painter,
      HistoryPage history,
      HistoryTexts texts,
      DossierTimes times,
      MenuReaction.OpenHistory request) {
    this.blueprint = blueprint;
    this.painter = painter;
    this.history = history;
    this.texts = texts;
    this.times = times;
    this.request = request;
    // Entries beyond the list slots are cut: 45 entries and 28 list slots show the first 28.
    // subList gives a view over the page's entry list.
    shown = history.entries().subList(0, Math.min(history.entries().size(), blueprint.listSlots().size()));
  }

  @Override
  public MenuFrame render() {
    Map<Integer, ItemFace> items = new HashMap<>();
    List<Integer> slots = blueprint.listSlots();
    // The entry at position i goes to the i-th list slot, so rows keep the reply's order.
    for (int position = 0; position < shown.size(); position++)
      items.put(slots.get(position), entry(shown.get(position)));
    // An empty page shows one item in the middle slot instead of rows.
    if (shown.isEmpty())
      items.put(
          blueprint.middleListSlot(),
          painter.item(EMPTY_MATERIAL, texts.emptyName(), List.of(), TemplateValues.none()));

    TemplateValues shared = TemplateValues.of("{PLAYER}", request.player());
    PageSpan span = span();
    // A button is painted only when span.buttonValues gives values for its action; otherwise its
    // slot is left for the filler.
    for (MenuButton button : blueprint.buttons())
      span.buttonValues(button.action(), shared)
          .ifPresent(values -> painter.button(items, button, values));

    painter.fill(items, blueprint);
    frame = new MenuFrame(painter.title(blueprint.title(), shared), blueprint.size(), items);
    return frame;
  }

  @Override
  public MenuReaction click(int slot, ClickKind click) {
    // Same guard as the notice menu: nothing happens before render, or on a slot the frame left
    // empty.
    if (frame == null || frame.at(slot).isEmpty()) return new MenuReaction.Nothing();
    Optional<MenuButton> button = blueprint.firstButtonAt(slot);
    if (button.isEmpty()) return new MenuReaction.Nothing();
    PageSpan span = span();
    return switch (button.get().action()) {
      // Pages move by one from history.page(): page 2 turns to 1 when hasPrevious holds, or to 3
      // when hasMore holds.
      case PREV_PAGE ->
          span.hasPrevious() ? request.turnedTo(history.page() - 1) : new MenuReaction.Nothing();
      case NEXT_PAGE ->
          span.hasMore() ? request.turnedTo(history.page() + 1) : new MenuReaction.Nothing();
      case BACK -> request.back();
      case CLOSE -> new MenuReaction.Close();
      default -> new MenuReaction.Nothing();
    };
  }

  private PageSpan span() {
    return new PageSpan(
        history.page(), history.pages(), history.total(), history.hasMore());
  }

  private ItemFace entry(HistoryEntry entry) {
    TemplateValues values =
        DossierShades.entryValues(entry, times).and("{PLAYER}", request.player());
    // Kinds match exact strings; any other kind, including an unknown one, falls through to the
    // detection branch.
    return switch (entry.kind()) {
      case "punish" -> face(PUNISH_MATERIAL, texts.punish().orLore(FALLBACK_LORE), values);
      case "suppression" ->
          face(SUPPRESSION_MATERIAL, texts.suppression().orLore(SUPPRESSION_LORE), values);
      default ->
          // Detections wear the pane of their probability's shade.
          face(ValueShade.of(entry.probability()).pane(), texts.detection().orLore(FALLBACK_LORE), values);
    };
  }

  /**
   * The row's name and lore are both filled with the entry's values, which also include {PLAYER}.
   */
  private ItemFace face(String material, EntryText text, TemplateValues values) {
    return painter.item(material, text.name(), text.lore(), values);
  }
}

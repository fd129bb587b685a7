package italy.mlsac.net.menu;

import italy.mlsac.net.text.TemplateValues;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

/** Items for the dossier's crystal readout: the player's head, the module panel and its
 *  head lines. Reads {@link CrystalState} / {@link CrystalModule} and the texts the active
 *  skin resolved. */
public final class CrystalFaces {

  /**
   * The lore line that marks where the crystal head lines go; withHeadLines inserts them after the
   * last line containing it.
   */
  static final String HISTORY_MARK = "{HISTORY}";
  /** Separator between the recent checks in {@code {CRYSTAL_RECENT}} ({@code §8}, dark grey). */
  static final String RECENT_SEPARATOR = "§8, ";

  private CrystalFaces() {}

  /** Variables every crystal text can read. */
  public static TemplateValues values(CrystalState state) {
    // Percent and two-decimal forms come from the same latest score. The buffer is rounded to a
    // whole number, e.g. 37.6 shows as 38.
    return TemplateValues.of("{FLARE_PERCENT}", ValueShade.roundedPercent(state.latestScore()))
        .and("{FLARE_PROB}", ValueShade.twoDecimals(state.latestScore()))
        .and("{CRYSTAL_BUFFER}", Math.round(state.bufferPercent()))
        .and("{CRYSTAL_VL}", state.violations()).and("{CRYSTAL_KIND}", state.lastKind())
        .and("{CRYSTAL_RECENT}", recent(state));
  }

  /** "hybrid 100%, timing 50%" for a state; "-" for no checks yet. */
  static String recent(CrystalState state) {
    // Without this, joining an empty list would give an empty string rather than "-".
    if (state.recent().isEmpty()) return "-";
    // Each check starts with §f, so the dark grey of the separator does not carry into the next
    // check's text.
    return state.recent().stream()
        .map(check -> "§f" + check.kind() + " " + ValueShade.roundedPercent(check.probability()))
        .collect(Collectors.joining(RECENT_SEPARATOR));
  }

  /** The crystal lines merged into the player head's lore after the last {@code {HISTORY}}
   *  mark, or the lore unchanged when there is no state or no head line. */
  static List<String> withHeadLines(
      List<String> lore, CrystalSheetTexts texts, Optional<CrystalState> state) {
    // On these paths the caller's own list is returned, not a copy.
    if (state.isEmpty() || texts.head().isEmpty()) return lore;
    TemplateValues values = values(state.get());
    List<String> crystal = texts.head().stream().map(values::apply).toList();
    List<String> merged = new ArrayList<>(lore);
    // -1 means no mark. The loop keeps overwriting, so the last marked line wins when several
    // carry it.
    int after = -1;
    for (int i = 0; i < merged.size(); i++)
      if (merged.get(i).contains(HISTORY_MARK)) after = i;
    // No mark in the lore: the lines go at the end.
    merged.addAll(after < 0 ? merged.size() : after + 1, crystal);
    return merged;
  }

  /** The checked player's head, carrying the crystal's current read. Material, name and
   *  lore come from the skin's texts. */
  static ItemFace player(
      FramePainter painter, CrystalSheetTexts texts, Optional<CrystalState> state,
      TemplateValues extra) {
    List<String> lore = new ArrayList<>();
    // With no state only the "none" line shows; the lore template and the per-check lines are
    // skipped.
    if (state.isEmpty()) {
      lore.add(texts.none());
      return painter.item(texts.material(), texts.name(), lore, extra);
    }
    TemplateValues values = values(state.get());
    texts.lore().forEach(line -> lore.add(values.apply(line)));
    // One line per recent check, in the state's order, after the templated lore.
    for (CrystalState.Check check : state.get().recent())
      lore.add(TemplateValues.of("{KIND}", check.kind())
          .and("{PERCENT}", ValueShade.roundedPercent(check.probability()))
          .and("{PROB}", ValueShade.twoDecimals(check.probability()))
          .apply(texts.line()));
    return painter.item(texts.material(), texts.name(), lore, extra);
  }

  /** The module panel: what is wired up, what it watches, and whether it alerts or punishes. */
  static ItemFace module(FramePainter painter, CrystalSheetTexts texts, CrystalModule module) {
    TemplateValues values = TemplateValues.of("{TRACKED}", module.tracked())
        .and("{MODE}", module.onlyAlert() ? texts.modeAlert() : texts.modePunish());

    List<String> lore = new ArrayList<>();
    texts.moduleLore().forEach(line -> lore.add(values.apply(line)));
    for (CrystalModule.Kind kind : module.kinds())
      lore.add(TemplateValues.of("{KIND}", kind.name())
          .apply(kind.enabled() ? texts.kindOn() : texts.kindOff()));
    // Values are passed again, so {TRACKED} and {MODE} also fill the name and any lore line still
    // holding them.
    return painter.item(texts.material(), texts.moduleName(), lore, values);
  }

  /** Whether a slot lies inside the menu and is taken by neither the list nor a button. */
  static boolean free(MenuBlueprint blueprint, int slot) {
    // Slots at or past the menu size are never free, whatever the list or buttons say.
    return slot < blueprint.size()
        && !blueprint.listSlots().contains(slot)
        && blueprint.firstButtonAt(slot).isEmpty();
  }
}

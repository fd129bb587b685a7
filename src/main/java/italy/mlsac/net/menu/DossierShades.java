package italy.mlsac.net.menu;

import italy.mlsac.net.dossier.DossierTimes;
import italy.mlsac.net.dossier.HistoryEntry;
import italy.mlsac.net.text.TemplateValues;

/** How the dossier shows the values of a history entry. */
final class DossierShades {

  /** Animation actions are shown as bans. */
  static final String BAN = "ban";

  static final String ANIMATION = "animation";

  /** What an empty field prints as, instead of nothing. */
  static final String NONE = "-";

  private DossierShades() {}

  /** The action as shown: "animation" reads as "ban". */
  static String shownAction(String action) {
    // Equals is called on the constant, so a null action passes through unchanged.
    return ANIMATION.equals(action) ? BAN : action;
  }

  /** The model, or "-" when it is empty. */
  static String shownModel(String model) {
    // The model must not be null, or isEmpty throws.
    return model.isEmpty() ? NONE : model;
  }

  /** Every detail of one history entry, as placeholders for its lore. */
  static TemplateValues entryValues(HistoryEntry entry, DossierTimes times) {
    // {PERCENT} and {PROB} come from one probability. The actions join with ", ", e.g. [kick, ban]
    // gives "kick, ban".
    return TemplateValues.of("{ACTION}", shownAction(entry.action()))
        .and("{MODEL}", shownModel(entry.model()))
        .and("{PERCENT}", ValueShade.roundedPercent(entry.probability()))
        .and("{PROB}", ValueShade.twoDecimals(entry.probability()))
        .and("{TIME}", times.stamp(entry.at())).and("{AGO}", times.ago(entry.at()))
        .and("{TRIGGER}", entry.trigger()).and("{LEVEL}", entry.level())
        .and("{BUFFER}", ValueShade.twoDecimals(entry.buffer()))
        // Empty reads as "-".
        .and("{ACTIONS}", entry.actions().isEmpty() ? NONE : String.join(", ", entry.actions()))
        .and("{KIND}", entry.kind());
  }
}

/*
 * Answers every model question by delegating directly to the configured roster, which it holds by
 * reference.
 */
package italy.mlsac.net.features.settings;

import italy.mlsac.net.config.detection.ModelRoster;
import italy.mlsac.net.scoring.ModelSwitchboard;

/// A `ModelSwitchboard` over the configured roster.
///
record RosterSwitchboard(ModelRoster roster) implements ModelSwitchboard {

  @Override
  public boolean ultraMode() {
    return roster.ultraMode();
  }

  @Override
  public boolean enabled(String model) {
    return roster.enabled(model);
  }

  @Override
  public boolean onlyAlertConfigured(String model) {
    // Reads the only-alert flag from the roster's lookup result for this model.
    return roster.lookup(model).onlyAlert();
  }

  @Override
  public String displayName(String model) {
    return roster.displayName(model);
  }
}

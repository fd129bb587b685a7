/*
 * Builds one FeatureSettings from an EffectiveConfig per call by packing config sections into the
 * scoring, reporting, decay, penalty, alert and response value types, and handing the hologram and
 * menu sections to the two helper translations. LiveSettings calls translate once at startup and
 * again on each refresh.
 */
package italy.mlsac.net.features.settings;

import italy.mlsac.net.alerting.AlertOutput;
import italy.mlsac.net.alerting.AlertSound;
import italy.mlsac.net.config.EffectiveConfig;
import italy.mlsac.net.config.response.AlertResponseSettings;
import italy.mlsac.net.config.violation.ViolationSettings;
import italy.mlsac.net.punishment.LadderRungs;
import italy.mlsac.net.punishment.PenaltyRules;
import italy.mlsac.net.response.ReductionStage;
import italy.mlsac.net.response.ResponseRules;
import italy.mlsac.net.response.TrollTrick;
import italy.mlsac.net.scoring.ReportingPolicy;
import italy.mlsac.net.scoring.ScoringRules;
import italy.mlsac.net.scoring.ViolationDecayRules;

/// Translates an `EffectiveConfig` into the settings the features read.
///
/// Each value is carried across unchanged and only restated. The nametag and menu portions are
/// delegated to sub-translations.
///
public final class FeatureSettingsTranslation {

  /**
   * Created once and reused on every translate call; neither helper keeps fields, so nothing
   * carries over between reloads.
   */
  private final NametagTranslation nametags = new NametagTranslation();
  private final MenuTranslation menus = new MenuTranslation();

  /// Creates the translation.
  public FeatureSettingsTranslation() {}

  /// Restates the config as what the features read.
  ///
  /// @param config the effective configuration
  ///
  /// @return what a listener holds
  public FeatureSettings translate(EffectiveConfig config) {
    // Held in locals because several objects below read from these same sections.
    ViolationSettings violation = config.violation();
    // Feeds both the step percent in ScoringRules and the response rules passed into the result.
    AlertResponseSettings responses = config.alertResponses();
    // Draws from three sections: the alert threshold from alerts, the multiplier, decay and reset
    // values from violation, and the step percent from the alert-response settings.
    ScoringRules scoring =
        new ScoringRules(
            config.alerts().threshold(),
            violation.multiplier(),
            violation.decay().amount(),
            violation.decay().threshold(),
            violation.threshold(),
            violation.resetValue(),
            responses.stepPercent());
    // Both reporting values come from the core identity section, not from alerts.
    ReportingPolicy reporting =
        new ReportingPolicy(
            config.core().identity().eventsEnabled(), config.core().identity().alertEventThreshold());
    // This is the idle vlDecay subsection, separate from the decay amount and threshold fed into
    // ScoringRules above.
    ViolationDecayRules decay =
        new ViolationDecayRules(
            violation.vlDecay().enabled(),
            violation.vlDecay().everySeconds(),
            violation.vlDecay().amount());
    // The console alert flag is also the last argument here, so one config switch feeds both the
    // penalty rules and the alert output.
    PenaltyRules penalties =
        new PenaltyRules(
            LadderRungs.of(config.penalties().ladder().rungs()),
            config.penalties().banShowOn(),
            config.penalties().banShowStyle(),
            config.penalties().nickGuard(),
            config.alerts().console());
    AlertOutput alerts =
        new AlertOutput(
            config.alerts().console(),
            new AlertSound(
                config.alerts().sound().enabled(),
                config.alerts().sound().type(),
                config.alerts().sound().volume(),
                config.alerts().sound().pitch()));
    // Arguments follow the record's component order; engineOwnsPenalties comes from
    // suppressionEngineActive, and the switchboard wraps the detection roster instead of copying
    // its values.
    return new FeatureSettings(
        config.detection().enabled(),
        config.suppressionEngineActive(),
        config.modules().menus(),
        scoring,
        reporting,
        decay,
        new RosterSwitchboard(config.detection().models()),
        responses(responses),
        penalties,
        alerts,
        nametags.translate(config.holograms()),
        menus.translate(config.menus()));
  }

  /**
   * Each damage stage and each prank rule maps to one value in configured order, and toList yields
   * unmodifiable lists.
   */
  private static ResponseRules responses(AlertResponseSettings settings) {
    // A prank rule's kind reaches TrollTrick only as its id.
    return new ResponseRules(
        settings.enabled(),
        settings.damageCutOn(),
        settings.damageStages().stream()
            .map(step -> new ReductionStage(step.buffer(), step.cutPercent(),
                step.lastsSeconds(), step.enabled()))
            .toList(),
        settings.pranksOn(),
        settings.prankRules().stream()
            .map(rule -> new TrollTrick(rule.kind().id(), rule.buffer(), rule.enabled(),
                rule.restSeconds(), rule.bladeRequired(), rule.sidewaysPush(),
                rule.upwardPush(), rule.message()))
            .toList());
  }
}

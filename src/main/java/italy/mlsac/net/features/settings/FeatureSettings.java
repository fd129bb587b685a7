package italy.mlsac.net.features.settings;

import italy.mlsac.net.alerting.AlertOutput;
import italy.mlsac.net.menu.MenuLayouts;
import italy.mlsac.net.nametag.NametagSettings;
import italy.mlsac.net.punishment.PenaltyRules;
import italy.mlsac.net.response.ResponseRules;
import italy.mlsac.net.scoring.ModelSwitchboard;
import italy.mlsac.net.scoring.ReportingPolicy;
import italy.mlsac.net.scoring.ScoringRules;
import italy.mlsac.net.scoring.ViolationDecayRules;

/// Every setting a feature listener reads, translated once from the operator's configuration.
///
/// The listeners hold one and never parse a file; a reload swaps it, so an edit applies without a
/// restart.
///
/// @param detectionEnabled whether scoring runs at all, the detection switch
/// @param engineOwnsPenalties whether the graded ladder owns punishment, so the simple auto-punish
///     steps aside
/// @param menusOn whether opening the plugin's GUIs is allowed at all
/// @param scoring the knobs the engine scores by
/// @param reporting the alert-and-event reporting policy
/// @param vlDecay the idle violation forget-over-time policy
/// @param models the per-model roster switchboard
/// @param responses the alert-response rules the graded engine reduces by
/// @param penalties the graded ladder and its announcement
/// @param alerts where a verdict is announced, and how loudly
/// @param nametags the live knobs the overhead-tag task reads
/// @param menus the four sheets' shapes
public record FeatureSettings(
    boolean detectionEnabled,
    boolean engineOwnsPenalties,
    boolean menusOn,
    ScoringRules scoring,
    ReportingPolicy reporting,
    ViolationDecayRules vlDecay,
    ModelSwitchboard models,
    ResponseRules responses,
    PenaltyRules penalties,
    AlertOutput alerts,
    NametagSettings nametags,
    MenuLayouts menus) {}

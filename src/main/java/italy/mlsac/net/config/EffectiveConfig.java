/*
 * Immutable holder of every settings block, shared by the readers, the assembler and runtime code;
 * a change produces a whole new instance rather than altering a block. Suppression is optional and
 * empty in the defaults, which keeps the suppression engine off until a layer supplies that block.
 * Crystal comes last, so the fourteen-argument constructor can fill it with CrystalSettings.off().
 */
package italy.mlsac.net.config;

import italy.mlsac.net.config.alert.AlertSettings;
import italy.mlsac.net.config.core.CoreSettings;
import italy.mlsac.net.config.crystal.CrystalSettings;
import italy.mlsac.net.config.detection.DetectionSettings;
import italy.mlsac.net.config.hologram.OverheadTagConfig;
import italy.mlsac.net.config.menu.MenuLayouts;
import italy.mlsac.net.config.message.MessageSettings;
import italy.mlsac.net.config.module.ModuleSwitches;
import italy.mlsac.net.config.penalty.PenaltySettings;
import italy.mlsac.net.config.response.AlertResponseSettings;
import italy.mlsac.net.config.staff.DataRestoreSettings;
import italy.mlsac.net.config.staff.DossierSettings;
import italy.mlsac.net.config.suppression.SuppressionSettings;
import italy.mlsac.net.config.violation.ViolationSettings;

import java.util.Optional;

/** The composed, immutable runtime view, one sub-record per settings block. */
public record EffectiveConfig(
        CoreSettings core,
        DetectionSettings detection,
        AlertSettings alerts,
        ViolationSettings violation,
        PenaltySettings penalties,
        AlertResponseSettings alertResponses,
        Optional<SuppressionSettings> suppression,
        ModuleSwitches modules,
        OverheadTagConfig holograms,
        MenuLayouts menus,
        MessageSettings messages,
        DataRestoreSettings dataRestore,
        DossierSettings dossier,
        PresetState preset,
        CrystalSettings crystal) {

    /** A view without crystal settings — crystal is switched off. */
    public EffectiveConfig(CoreSettings core, DetectionSettings detection, AlertSettings alerts,
                           ViolationSettings violation, PenaltySettings penalties,
                           AlertResponseSettings alertResponses, Optional<SuppressionSettings> suppression,
                           ModuleSwitches modules, OverheadTagConfig holograms, MenuLayouts menus,
                           MessageSettings messages, DataRestoreSettings dataRestore, DossierSettings dossier,
                           PresetState preset) {
        // Delegates to the canonical constructor; pluginDefaults goes through here, so a fresh
        // default view has crystal off.
        this(core, detection, alerts, violation, penalties, alertResponses, suppression, modules, holograms,
                menus, messages, dataRestore, dossier, preset, CrystalSettings.off());
    }

    /**
     * The built-in defaults with no file and no preset — both the empty-file behavior and the floor every
     * layer builds on.
     */
    public static EffectiveConfig pluginDefaults(CoreSettings core) {
        // Core is the only block taken from the caller; suppression is empty, crystal is off, and
        // the preset state is none, so a view built only from defaults reports no applied preset.
        return new EffectiveConfig(
                core,
                DetectionSettings.pluginDefaults(),
                AlertSettings.pluginDefaults(),
                ViolationSettings.pluginDefaults(),
                PenaltySettings.pluginDefaults(),
                AlertResponseSettings.pluginDefaults(),
                Optional.empty(),
                ModuleSwitches.pluginDefaults(),
                OverheadTagConfig.pluginDefaults(),
                MenuLayouts.shipped(),
                MessageSettings.pluginDefaults(),
                DataRestoreSettings.pluginDefaults(),
                DossierSettings.pluginDefaults(),
                PresetState.none());
    }

    /**
     * True exactly when some layer produced a suppression block; a default view gives false.
     */
    public boolean suppressionEngineActive() {
        return suppression.isPresent();
    }
}

/*
 * Builds the effective view by starting from the plugin defaults and passing it through each
 * layer's readers. Each reader takes the lower layer's settings block and returns it with this
 * layer's accepted values on top. The local file is always applied. The preset layer is applied
 * only when a snapshot is given, and afterwards its identity is stamped into the view. Each layer
 * gets its own issue log, so issues come out in local-then-preset order, while the reported
 * accepted-value count is the preset's alone. Readers are held in fields and reused across calls.
 */
package italy.mlsac.net.config;

import italy.mlsac.net.config.alert.AlertReader;
import italy.mlsac.net.config.core.CoreSettings;
import italy.mlsac.net.config.core.CoreSettingsReader;
import italy.mlsac.net.config.crystal.CrystalReader;
import italy.mlsac.net.config.detection.DetectionReader;
import italy.mlsac.net.config.hologram.HologramReader;
import italy.mlsac.net.config.menu.MenuReader;
import italy.mlsac.net.config.message.MessageReader;
import italy.mlsac.net.config.module.ModuleReader;
import italy.mlsac.net.config.penalty.PenaltyReader;
import italy.mlsac.net.config.response.AlertResponseReader;
import italy.mlsac.net.config.staff.StaffToolReader;
import italy.mlsac.net.config.suppression.SuppressionReader;
import italy.mlsac.net.config.violation.ViolationReader;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * Assembles the {@link EffectiveConfig} by layering, in order: built-in Java defaults → local
 * {@code config.yml} → the active preset's effective layout, with one reader per settings block.
 */
public final class ConfigAssembler {
    /**
     * One reader per settings block; apply shows which lower block each receives and which
     * component of the new view it fills.
     */
    private final DetectionReader detection = new DetectionReader();
    private final AlertReader alerts = new AlertReader();
    private final ViolationReader violation = new ViolationReader();
    private final PenaltyReader penalties = new PenaltyReader();
    private final AlertResponseReader responses = new AlertResponseReader();
    private final SuppressionReader suppression = new SuppressionReader();
    private final ModuleReader modules = new ModuleReader();
    private final HologramReader holograms = new HologramReader();
    private final MenuReader menus = new MenuReader();
    private final MessageReader messages = new MessageReader();
    private final StaffToolReader staffTools = new StaffToolReader();
    private final CrystalReader crystal = new CrystalReader();

    /** The view plus everything the composer must report about the assembly. */
    public record AssembledConfig(EffectiveConfig config, List<ConfigIssue> issues, int presetAcceptedValues) {
        public AssembledConfig {
            // Copying makes the stored issue list unmodifiable, so the caller's list can change
            // later without affecting this record; List.copyOf also rejects null elements.
            issues = List.copyOf(issues);
        }
    }

    public AssembledConfig assemble(CoreSettings core, ConfigTree localFile, Optional<PresetSnapshot> preset) {
        List<ConfigIssue> issues = new ArrayList<>();
        // The core block comes from the caller and is carried through every layer unchanged by
        // apply.
        EffectiveConfig config = EffectiveConfig.pluginDefaults(core);

        IssueLog localIssues = new IssueLog();
        // Local issues are copied out right after this layer, so they precede any preset issues in
        // the result.
        config = apply(config, new SettingsLayer(LayerSource.LOCAL_FILE, localFile, localIssues));
        issues.addAll(localIssues.issues());

        // Stays 0 without a preset; the local layer's accepted count is never reported.
        int presetAccepted = 0;
        if (preset.isPresent()) {
            IssueLog presetIssues = new IssueLog();
            config = apply(config,
                    new SettingsLayer(LayerSource.PRESET, preset.get().effectiveLayout(), presetIssues));
            // apply copies lower.preset() through unchanged, so the preset identity is set only
            // here, after the layout has been read; without a preset the view keeps
            // PresetState.none() from the defaults.
            config = withPreset(config, preset.get().state());
            issues.addAll(presetIssues.issues());
            // Counts only values the preset layer accepted: a preset with three valid keys and one
            // wrong-typed key gives 3, plus one issue.
            presetAccepted = presetIssues.acceptedValues();
        }
        return new AssembledConfig(config, issues, presetAccepted);
    }

    /** Number of values a preset layout contributes when applied over the plugin defaults. */
    public int countUsableValues(ConfigTree presetLayout) {
        // Applies the layout to a throwaway default view and discards the result; only the log's
        // accepted count is used, so the local file and the current configuration do not affect
        // the count.
        IssueLog log = new IssueLog();
        apply(EffectiveConfig.pluginDefaults(placeholderCore()),
                new SettingsLayer(LayerSource.PRESET, presetLayout, log));
        return log.acceptedValues();
    }

    /**
     * Every block except core and preset is re-read from the layer; the arguments must follow the
     * order of the fifteen-component canonical constructor of EffectiveConfig.
     */
    private EffectiveConfig apply(EffectiveConfig lower, SettingsLayer layer) {
        // The staff-tool reader fills two blocks, data restore and dossier, from the same layer.
        return new EffectiveConfig(
                lower.core(),
                detection.read(lower.detection(), layer),
                alerts.read(lower.alerts(), layer),
                violation.read(lower.violation(), layer),
                penalties.read(lower.penalties(), layer),
                responses.read(lower.alertResponses(), layer),
                suppression.read(lower.suppression(), layer),
                modules.read(lower.modules(), layer),
                holograms.read(lower.holograms(), layer),
                menus.read(lower.menus(), layer),
                messages.read(lower.messages(), layer),
                staffTools.restore(lower.dataRestore(), layer),
                staffTools.dossier(lower.dossier(), layer),
                lower.preset(),
                crystal.read(lower.crystal(), layer));
    }

    /**
     * Copies every component and swaps only the preset state; the fifteen-argument constructor
     * keeps the crystal settings instead of resetting them to off.
     */
    private static EffectiveConfig withPreset(EffectiveConfig config, PresetState state) {
        return new EffectiveConfig(config.core(), config.detection(), config.alerts(), config.violation(),
                config.penalties(), config.alertResponses(), config.suppression(), config.modules(),
                config.holograms(), config.menus(), config.messages(), config.dataRestore(), config.dossier(),
                state, config.crystal());
    }

    /**
     * Core settings parsed from an empty tree, giving the core reader's own defaults; apply never
     * reads core, so they only satisfy pluginDefaults.
     */
    private static CoreSettings placeholderCore() {
        return new CoreSettingsReader().read(ConfigTree.empty()).settings();
    }
}

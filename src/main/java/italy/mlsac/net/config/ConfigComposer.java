package italy.mlsac.net.config;

import italy.mlsac.net.bus.EventBus;
import italy.mlsac.net.config.core.CoreSettings;
import italy.mlsac.net.console.LogTopic;
import italy.mlsac.net.console.PluginLog;

import java.util.Optional;

/**
 * The single refresh choke point: holds the current local tree, core settings, and preset snapshot,
 * rebuilds the view through the {@link ConfigAssembler}, republishes the {@link ConfigReference}, and
 * broadcasts {@link ConfigApplied} — exactly once per call. Rebuilds happen on the caller's thread under
 * a single lock.
 */
public final class ConfigComposer implements PresetSink {
    private static final String SUPPRESSION_PREFIX = "suppression";

    private final ConfigAssembler assembler;
    private final ConfigReference reference;
    private final EventBus bus;
    private final PluginLog log;
    /**
     * Starts empty and is replaced on each loadLocal call.
     */
    private ConfigTree localFile = ConfigTree.empty();
    private CoreSettings core;
    private Optional<PresetSnapshot> snapshot = Optional.empty();

    public ConfigComposer(ConfigAssembler assembler, ConfigReference reference, EventBus bus, PluginLog log) {
        this.assembler = assembler;
        this.reference = reference;
        this.bus = bus;
        this.log = log;
    }

    /** Startup/reload entry: the parsed local file + core settings. Returns the new view. */
    public synchronized EffectiveConfig loadLocal(ConfigTree file, CoreSettings settings, ConfigChangeCause cause) {
        localFile = file;
        core = settings;
        return rebuild(cause);
    }

    /** The preset lifecycle's sink: stores the snapshot (or none) and rebuilds; failures are logged. */
    @Override
    public synchronized void apply(Optional<PresetSnapshot> preset) {
        // Stored before rebuilding, so lastSnapshot reports it even when the rebuild below throws.
        snapshot = preset;
        try {
            rebuild(ConfigChangeCause.PRESET);
        } catch (RuntimeException failure) {
            log.error(LogTopic.PRESET, "Preset not applied: " + failure.getMessage(), failure);
        }
    }

    public synchronized Optional<PresetSnapshot> lastSnapshot() {
        return snapshot;
    }

    private EffectiveConfig rebuild(ConfigChangeCause cause) {
        ConfigAssembler.AssembledConfig assembled = assembler.assemble(core, localFile, snapshot);
        report(assembled);
        // Read under the lock, so no other rebuild of this composer can publish between this read
        // and the next line.
        EffectiveConfig previous = reference.get();
        reference.publish(assembled.config());
        // Broadcast on the caller's thread after publishing, so a listener reading the reference
        // already sees the new view. It fires even when nothing changed.
        bus.publish(new ConfigApplied(previous, assembled.config(), cause));
        return assembled.config();
    }

    /** WARNING issues are logged as warnings; all other issues only reach the debug log. */
    private void report(ConfigAssembler.AssembledConfig assembled) {
        for (ConfigIssue issue : assembled.issues()) {
            if (issue.severity() == IssueSeverity.WARNING) {
                LogTopic topic = issue.path().startsWith(SUPPRESSION_PREFIX)
                        ? LogTopic.SUPPRESSION : LogTopic.CONFIG;
                log.warn(topic, "Ignored invalid " + issue.path() + ": " + issue.reason());
            } else {
                // Non-warning issues all go to the PRESET topic, including those from config.yml;
                // the message is built inside a supplier.
                log.debug(LogTopic.PRESET, () -> "dropped invalid " + issue.path() + " from the "
                        + (issue.source() == LayerSource.PRESET ? "preset" : "config.yml")
                        + ": " + issue.reason());
            }
        }
    }
}

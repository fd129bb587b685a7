package italy.mlsac.net.config.alert;

import italy.mlsac.net.config.SettingsLayer;

import java.util.regex.Pattern;

/**
 * Reads the "alerts" block over its lower layer, so an absent key always inherits. The threshold is
 * clamped to [0, 1], the volume to [0, 10] and the pitch to [0.5, 2], and the sound type is limited to a
 * plain key.
 */
public final class AlertReader {
    /** A plain sound key such as BLOCK_NOTE_BLOCK_PLING; anything else is refused. */
    private static final Pattern SOUND = Pattern.compile("^[A-Za-z0-9_.]{1,64}$");

    /**
     * Ends in a dot so each key below joins as alerts.sound.enabled, alerts.sound.type and so on.
     */
    private static final String SOUND_SECTION = "alerts.sound.";

    /**
     * Reads the alert block of one scope over its lower layer.
     *
     * @param lower the settings below this layer
     * @param layer the layer being read
     * @return the merged alert settings
     */
    public AlertSettings read(AlertSettings lower, SettingsLayer layer) {
        // Each value falls back to the lower layer on its own, so a layer writing only the volume
        // keeps the lower threshold, console flag, type and pitch.
        double threshold = layer.clamped("alerts.threshold", 0.0, 1.0)
                .orElse(lower.threshold());
        boolean console = layer.bool("alerts.console").orElse(lower.console());
        AlertSound base = lower.sound();
        // The float volume and pitch widen to double for the fallback and narrow back again, so an
        // inherited value comes back unchanged.
        AlertSound sound = new AlertSound(
                layer.bool(SOUND_SECTION + "enabled").orElse(base.enabled()),
                layer.matching(SOUND_SECTION + "type", SOUND).orElse(base.type()),
                (float) layer.clamped(SOUND_SECTION + "volume", 0.0, 10.0).orElse(base.volume()),
                (float) layer.clamped(SOUND_SECTION + "pitch", 0.5, 2.0).orElse(base.pitch()));
        return new AlertSettings(threshold, console, sound);
    }
}

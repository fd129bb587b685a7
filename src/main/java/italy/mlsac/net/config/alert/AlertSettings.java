package italy.mlsac.net.config.alert;

/**
 * The alert settings: a confidence threshold, a console flag and the alert sound.
 *
 * @param threshold The confidence share, 0..1, used as the alert threshold.
 * @param console   Whether alerts are also logged to the server console.
 * @param sound     The sound played for an alert.
 */
public record AlertSettings(double threshold, boolean console, AlertSound sound) {
    /** The shipped defaults: the 0.8 threshold, a quiet console, the default sound. */
    public static AlertSettings pluginDefaults() {
        // Every field is filled here, so a reader merging over these defaults always has a value
        // to inherit.
        return new AlertSettings(0.8, false,
                AlertSound.pluginDefaults());
    }
}

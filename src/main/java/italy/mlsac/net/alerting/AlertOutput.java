package italy.mlsac.net.alerting;

/**
 * Resolved delivery settings shared by every alert message: the plain console
 * echo and the sound.
 */
public record AlertOutput(boolean console, AlertSound sound) {

    /** The defaults: console off, default sound. */
    public static AlertOutput pluginDefaults() {
        // The console echo stays off until the configuration enables it.
        return new AlertOutput(false, AlertSound.pluginDefaults());
    }
}

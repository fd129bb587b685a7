package italy.mlsac.net.alerting;

/**
 * Sound played along alert broadcasts. {@code type} names a sound; its
 * availability is checked by {@link AlertSoundResolver}.
 */
public record AlertSound(boolean enabled, String type, float volume, float pitch) {

    /** Default sound type. */
    public static final String DEFAULT_TYPE = "BLOCK_NOTE_BLOCK_PLING";

    /** The defaults: enabled, {@code BLOCK_NOTE_BLOCK_PLING}, volume 1, pitch 1. */
    public static AlertSound pluginDefaults() {
        // This default type is also what AlertSoundResolver falls back to when a configured type
        // does not resolve.
        return new AlertSound(true, DEFAULT_TYPE, 1.0F, 1.0F);
    }
}

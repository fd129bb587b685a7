package italy.mlsac.net.config.alert;

/**
 * The sound played for an alert. The {@code type} is kept as a plain key string so the config model
 * stays platform-free.
 *
 * @param enabled Whether the sound plays at all.
 * @param type    The sound key, e.g. {@code BLOCK_NOTE_BLOCK_PLING}.
 * @param volume  The volume as a multiplier.
 * @param pitch   The pitch as a multiplier.
 */
public record AlertSound(boolean enabled, String type, float volume, float pitch) {
    /** The shipped default sound key. */
    public static final String DEFAULT_TYPE = "BLOCK_NOTE_BLOCK_PLING";

    /** The shipped defaults: enabled, the default sound, volume 1, pitch 1. */
    public static AlertSound pluginDefaults() {
        // DEFAULT_TYPE keeps within the SOUND pattern of AlertReader (letters, digits, underscore
        // and dot), so the default is also a key a layer could write.
        return new AlertSound(true, DEFAULT_TYPE, 1.0F, 1.0F);
    }
}

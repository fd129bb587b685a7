package italy.mlsac.net.config.core;

import italy.mlsac.net.config.guard.CommandGuardSettings;
import italy.mlsac.net.config.integrity.BadPacketSettings;
import italy.mlsac.net.text.LanguageId;

import java.util.Objects;

/**
 * The server-wide settings: the debug flag and language, the credential, the desired preset, the server
 * identity, the command guard and bad-packet settings, and the wall-check rate.
 */
public record CoreSettings(boolean debug, LanguageId language, ApiKey accessKey,
                           PresetSelection preset, ServerIdentity identity,
                           CommandGuardSettings commandGuard,
                           BadPacketSettings badPackets,
                           int wallChecksPerSecond) {
    /** Twenty wall checks a second. */
    public static final int FULL_WALL_CHECKS = 20;

    /** Ten wall checks a second; the default. */
    public static final int HALF_WALL_CHECKS = 10;

    /** Guards construction so every component carries a real value, never a null. */
    public CoreSettings {
        // debug and wallChecksPerSecond are primitives and cannot be null; the rate is not
        // range-checked here, though the reader only ever yields 10 or 20.
        Objects.requireNonNull(language, "language");
        Objects.requireNonNull(accessKey, "apiKey");
        Objects.requireNonNull(preset, "preset");
        Objects.requireNonNull(identity, "identity");
        Objects.requireNonNull(commandGuard, "commandGuard");
        Objects.requireNonNull(badPackets, "badPackets");
    }
}

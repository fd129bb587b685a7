package italy.mlsac.net.config.core;

import italy.mlsac.net.config.ConfigTree;
import italy.mlsac.net.config.guard.CommandGuardReader;
import italy.mlsac.net.config.integrity.BadPacketSettingsReader;
import italy.mlsac.net.text.LanguageId;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * Reads the root config document into the core settings, collecting a warning for every value that was
 * rejected.
 */
public final class CoreSettingsReader {
    /**
     * Used when language is missing or is written as a section or list.
     */
    private static final String DEFAULT_LANGUAGE = "ru";

    /** The server-identity alert threshold used when the key is missing or not finite. */
    private static final double BUILT_IN_ALERT_EVENT_THRESHOLD = 0.75;

    private final CommandGuardReader guard = new CommandGuardReader();
    private final BadPacketSettingsReader badPackets = new BadPacketSettingsReader();

    /**
     * Reads the root document into the core settings.
     *
     * @param file the root config
     * @return the settings together with the warnings collected while reading
     */
    public Result read(ConfigTree file) {
        List<String> warnings = new ArrayList<>();
        boolean debug = bool(file, "debug", false);
        LanguageId language = LanguageId.normalise(string(file, "language").orElse(DEFAULT_LANGUAGE));
        // A missing key becomes the placeholder, so configured() reports false instead of the
        // value being null; a numeric key is kept as its text.
        ApiKey accessKey = new ApiKey(file.value("detection.api-key").map(String::valueOf)
                .orElse(ApiKey.PLACEHOLDER));
        PresetSelection.ParsedSelection preset = PresetSelection.parse(string(file, "remote-config.preset").orElse(""));
        // Added first, so the preset warning precedes those the guard and bad-packet readers
        // append below.
        preset.warning().ifPresent(warnings::add);
        ServerIdentity identity = new ServerIdentity(
                nonBlank(string(file, "server-identity.name")),
                nonBlank(string(file, "server-identity.family")),
                bool(file, "server-identity.interserver.enabled", false),
                bool(file, "server-identity.reporting.events-enabled", true),
                threshold(file));
        // Arguments run left to right, so guard warnings land before bad-packet warnings.
        CoreSettings settings = new CoreSettings(
                debug, language, accessKey, preset.selection(), identity,
                guard.read(file, warnings), badPackets.read(file, warnings), wallChecks(file));
        return new Result(settings, warnings);
    }

    /**
     * Only 20 checks a second is honoured as written; anything else, or a missing value, gives 10.
     */
    private static int wallChecks(ConfigTree file) {
        Optional<Object> raw = file.value("performance.wall-checks-per-second");
        // A non-number, such as the text "20", counts as missing; 20.7 truncates to 20 and is
        // kept, while 15 becomes 10.
        int value = raw.filter(Number.class::isInstance)
                .map(v -> ((Number) v).intValue())
                .orElse(CoreSettings.HALF_WALL_CHECKS);
        return value == CoreSettings.FULL_WALL_CHECKS
                ? CoreSettings.FULL_WALL_CHECKS : CoreSettings.HALF_WALL_CHECKS;
    }

    /** Reads the reporting alert threshold clamped to [0, 1]; a non-finite value falls back to the default. */
    private static double threshold(ConfigTree file) {
        Optional<Object> raw = file.value("server-identity.reporting.alert-threshold");
        double value = raw.filter(Number.class::isInstance)
                .map(v -> ((Number) v).doubleValue())
                .orElse(BUILT_IN_ALERT_EVENT_THRESHOLD);
        // NaN or infinity fall back to 0.75; 1.4 clamps to 1.0 and -0.2 to 0.0.
        return Double.isFinite(value) ? Math.clamp(value, 0.0, 1.0) : BUILT_IN_ALERT_EVENT_THRESHOLD;
    }

    private static String nonBlank(Optional<String> value) {
        String result = value.map(String::trim).orElse("");
        // Blank or missing becomes "default", the same text as ServerIdentity.DEFAULT_NAME.
        return result.isEmpty() ? "default" : result;
    }

    private static Optional<String> string(ConfigTree file, String path) {
        // A section or list counts as missing; a scalar such as 42 becomes "42".
        return file.value(path).filter(value -> !(value instanceof Map) && !(value instanceof List))
                .map(String::valueOf);
    }

    private static boolean bool(ConfigTree file, String path, boolean fallback) {
        // Only a real boolean counts; the text "true" gives the fallback.
        return file.value(path).filter(Boolean.class::isInstance).map(Boolean.class::cast).orElse(fallback);
    }

    /**
     * Core settings together with the warnings collected while reading.
     *
     * @param settings the usable settings
     * @param warnings one human-readable line per rejected value
     */
    public record Result(CoreSettings settings, List<String> warnings) {
        /** Copies the warnings so the result is immutable. */
        public Result { warnings = List.copyOf(warnings); }
    }
}

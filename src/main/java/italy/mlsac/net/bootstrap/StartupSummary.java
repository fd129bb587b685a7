package italy.mlsac.net.bootstrap;

import italy.mlsac.net.config.EffectiveConfig;
import italy.mlsac.net.config.core.PresetMode;
import italy.mlsac.net.platform.PlatformProfile;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The INFO block written when the plugin has fully enabled.
 *
 * <p>It covers the plugin version and enable time, the server software and version
 * (with its version mode), the Java feature version, the detection and preset state,
 * the data backend (noting when it is still connecting), the edition's feature line,
 * and any active third-party integrations.
 */
final class StartupSummary {
    /** Third-party soft dependencies actively bound at startup. */
    record Integrations(boolean worldGuard, boolean bedrock) {
        /**
         * When false, the integrations line is left out of the summary entirely.
         */
        boolean any() { return worldGuard || bedrock; }
    }

    /**
     * The summary lines.
     *
     * @param edition the resolved {@link Edition}, which supplies the feature line
     */
    List<String> lines(String version, long enableMillis, PlatformProfile platform,
                       EffectiveConfig config, String backend, Integrations integrations, Edition edition) {
        List<String> lines = new ArrayList<>();
        lines.add("MLSAC " + version + " enabled in " + enableMillis + " ms: "
                + platform.software().displayName() + " " + platform.serverVersion().detected()
                + " (" + platform.serverVersion().mode().label() + "), Java "
                + platform.javaFeatureVersion());
        lines.add("Detection: " + detection(config)
                + " | preset: " + preset(config)
                + " | backend: " + backend
                + (config.detection().enabled() && config.core().accessKey().configured() ? " (connecting...)" : ""));
        // On Folia the nametags state reads "off on Folia", whatever the holograms setting says.
        lines.add(edition.featureLine(nametags(config, platform)));
        if (integrations.any()) {
            lines.add("Integrations: WorldGuard " + onOff(integrations.worldGuard())
                    + ", Geyser/Floodgate " + onOff(integrations.bedrock()));
        }
        return lines;
    }

    private static String detection(EffectiveConfig config) {
        // The key is checked first, so a missing key reports "off" even when detection is enabled.
        if (!config.core().accessKey().configured()) {
            return "off (API key " + config.core().accessKey().describe() + ")";
        }
        if (!config.detection().enabled()) {
            return "off in the active configuration";
        }
        return "on (alert threshold "
                + String.format(Locale.ROOT, "%.2f", config.alerts().threshold()) + ")";
    }

    private static String preset(EffectiveConfig config) {
        if (config.core().preset().mode() == PresetMode.AUTO) {
            return "auto";
        }
        // Any mode other than AUTO or DISABLED shows the configured preset name.
        return config.core().preset().mode() == PresetMode.DISABLED
                ? "none" : config.core().preset().configuredName();
    }

    private static String nametags(EffectiveConfig config, PlatformProfile platform) {
        if (platform.folia()) {
            return "off on Folia";
        }
        return onOff(config.holograms().enabled());
    }

    private static String onOff(boolean value) { return value ? "on" : "off"; }
}

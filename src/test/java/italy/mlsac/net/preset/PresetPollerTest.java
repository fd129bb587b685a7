/*
 * Starts a server whose remote-config names preset casual while the only file supplied is
 * ranked.yml, then expects the missing-preset message in the log at startup and again to an op on
 * joining.
 */
package italy.mlsac.net.preset;

import italy.mlsac.net.StandIn;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import org.junit.jupiter.api.Test;

class PresetPollerTest {
    private static final Duration WAIT = Duration.ofSeconds(10);

    private static Path preset() throws Exception {
        Path file = Files.createTempDirectory("presets").resolve("ranked.yml");
        // The file is named ranked, not casual, so the preset the config names is not among those
        // supplied.
        Files.writeString(file, "alerts:\n  threshold: 0.9\n");
        return file;
    }

    @Test
    void tellsAdminsOnJoinWhenTheNamedPresetIsMissing() throws Exception {
        try (StandIn server = new StandIn("_schema-version: 1\nremote-config: {preset: casual}\n", preset())) {
            server.awaitOutput("[Preset] Preset casual is missing or invalid.", WAIT);
            server.exec("join Alice op");
            // The same notice reaches Alice on join because she is an op; the server log line
            // alone does not show it.
            server.awaitOutput("[to Alice] [MLSAC] Preset casual is missing or invalid.", WAIT);
        }
    }
}

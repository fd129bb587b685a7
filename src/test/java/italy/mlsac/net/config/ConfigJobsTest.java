package italy.mlsac.net.config;

import static org.junit.jupiter.api.Assertions.assertTrue;

import italy.mlsac.net.StandIn;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.List;
import org.junit.jupiter.api.Test;

class ConfigJobsTest {

    @Test
    void missingKeysAreFilledAndTheBackendPresetIsLayeredOver() throws Exception {
        Path preset = Files.createTempDirectory("mlsac-preset").resolve("strict.yml");
        Files.writeString(preset, "messages:\n  status-title: '&6Strict status'\n");
        try (StandIn server = new StandIn("_schema-version: 1\nalerts: {threshold: 0.9}\n"
                + "message-overrides: {status-title: Local status}\n", preset)) {
            server.awaitOutput("[Settings] config.yml: added missing entries [language, debug, detection.enabled", Duration.ZERO);
            String config = Files.readString(server.folder().resolve("config.yml"));
            assertTrue(config.contains("threshold: 0.9") && config.contains("wall-checks-per-second: 10")
                    && config.contains("status-title: Local status"), config);
            assertTrue(server.exec("mlsac status").contains("[console] Local status"));
            server.awaitOutput("[Preset] Applying preset 'strict'", Duration.ofSeconds(10));
            // The preset is applied on the main thread after that line.
            List<String> status = server.exec("mlsac status");
            for (int i = 0; i < 100 && !status.contains("[console] Strict status"); i++) {
                server.exec("wait 1");
                Thread.sleep(20);
                status = server.exec("mlsac status");
            }
            assertTrue(status.contains("[console] Strict status") && status.contains("[console] Preset: strict"), status.toString());
        }
    }
}

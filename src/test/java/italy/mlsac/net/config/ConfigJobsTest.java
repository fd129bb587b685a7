/*
 * Checks config handling on a running StandIn server. Missing keys are written into config.yml
 * while the operator's values stay, and a backend preset file is layered over the local settings.
 * An operator's own penalty ladder is kept whole and runs when a player is flagged.
 */
package italy.mlsac.net.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import italy.mlsac.net.StandIn;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import org.junit.jupiter.api.Test;
import org.yaml.snakeyaml.Yaml;

class ConfigJobsTest {

    @Test
    void missingKeysAreFilledAndTheBackendPresetIsLayeredOver() throws Exception {
        // A temporary preset named strict that only changes the status title, handed to StandIn as
        // the preset the backend applies.
        Path preset = Files.createTempDirectory("mlsac-preset").resolve("strict.yml");
        Files.writeString(preset, "messages:\n  status-title: '&6Strict status'\n");
        try (StandIn server = new StandIn("_schema-version: 1\nalerts: {threshold: 0.9}\n"
                + "message-overrides: {status-title: Local status}\n", preset)) {
            // This line prints during startup, so no wait is needed.
            server.awaitOutput("[Settings] config.yml: added missing entries [language, debug, detection.enabled", Duration.ZERO);
            String config = Files.readString(server.folder().resolve("config.yml"));
            assertTrue(config.contains("threshold: 0.9") && config.contains("wall-checks-per-second: 10")
                    && config.contains("status-title: Local status"), config);
            // Before the preset arrives, the local override supplies the status title.
            assertTrue(server.exec("mlsac status").contains("[console] Local status"));
            server.awaitOutput("[Preset] Applying preset 'strict'", Duration.ofSeconds(10));
            // The preset is applied on the main thread after that line.
            List<String> status = server.exec("mlsac status");
            // Polls up to 100 times, each time advancing a tick and sleeping 20 ms, until status
            // shows the preset's title and name.
            for (int i = 0; i < 100 && !status.contains("[console] Strict status"); i++) {
                server.exec("wait 1");
                Thread.sleep(20);
                status = server.exec("mlsac status");
            }
            assertTrue(status.contains("[console] Strict status") && status.contains("[console] Preset: strict"), status.toString());
        }
    }

    @Test
    void theOperatorsOwnLadderIsKeptWholeAndRunsOnAFlag() throws Exception {
        // The ladder has only rungs 2 and 9, and bad packets alert at 1 and punish. A second
        // confirmed packet therefore reaches the operator's rung 2.
        try (StandIn server = new StandIn("_schema-version: 1\nviolation: {threshold: 5, reset-value: 0}\n"
                + "bad-packets: {alert-threshold: 1, strike-interval-seconds: 0, punish: true}\n"
                + "penalties: {actions: {2: 'broadcast {PLAYER} reached the own rung', 9: 'ban {PLAYER} own'}}\n")) {
            Map<String, Map<String, Map<?, ?>>> config = new Yaml().load(Files.readString(server.folder().resolve("config.yml")));
            Set<String> rungs = config.get("penalties").get("actions").keySet().stream().map(String::valueOf).collect(Collectors.toSet());
            // No template rung was merged in, and only the operator's two keys remain.
            assertEquals(Set.of("2", "9"), rungs);
            server.exec("join Bob");
            server.exec("wait 30");
            server.exec("confirm Bob 901");
            server.awaitOutput("Bob flagged | VL 1", Duration.ofSeconds(10));
            server.exec("confirm Bob 902");
            server.awaitOutput("[console] Bob reached the own rung", Duration.ofSeconds(10));
            // the template's rung 1 never ran
            assertTrue(server.output().stream().noneMatch(line -> line.contains("reached VL 1")));
        }
    }
}

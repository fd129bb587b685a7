/*
 * Runs the /mlsac verbs on a StandIn server once the backend has connected: help and permission
 * refusals, status, reload with a good and a broken config, the two-step reinstall, alerts and
 * monitor. Commands are sent from the console or as joined players, and the lines each one prints
 * are compared. Lines that come later from background work are awaited instead of read from the
 * command's own return.
 */
package italy.mlsac.net.command.bukkit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import italy.mlsac.net.StandIn;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.List;
import org.junit.jupiter.api.Test;

class CommandJobsTest {

    private static final Duration BACKEND = Duration.ofSeconds(10);

    /**
     * Each test starts only after the backend has connected, so status and reload see a live
     * session.
     */
    private static StandIn connected(String yaml) {
        StandIn server = new StandIn(yaml);
        server.awaitOutput("[Backend] Connected", BACKEND);
        return server;
    }

    @Test
    void helpListsOnlyPermittedVerbsAndRefusalsAreAnswered() {
        try (StandIn server = connected("")) {
            // A bare mlsac from the console lists the verbs, reload among them.
            List<String> console = server.exec("mlsac");
            assertTrue(console.contains("[console] [MLSAC] Commands:") && console.contains("[console] /mlsac reload - reload the configuration"),
                    String.join("\n", console));
            // the unknown verb is echoed as typed, then help follows
            assertEquals(List.of("[console] [MLSAC] Unknown subcommand Nope.", "[console] [MLSAC] Commands:"),
                    server.exec("mlsac Nope").subList(0, 2));
            // alerts needs a player, so the console is refused.
            assertEquals(List.of("[console] [MLSAC] Only players can use this."), server.exec("mlsac alerts"));
            server.exec("join Bob");
            // A player with no nodes is refused both for help and for a verb.
            assertEquals(List.of("[to Bob] [MLSAC] You do not have permission."), server.exec("as Bob /mlsac"));
            assertEquals(List.of("[to Bob] [MLSAC] You do not have permission."), server.exec("as Bob /mlsac reload"));
            server.exec("perm Bob mlsac.command.status");
            // With a single node, help lists only the verb that node grants.
            assertEquals(List.of("[to Bob] [MLSAC] Commands:", "[to Bob] /mlsac status - backend status"), server.exec("as Bob /mlsac"));
        }
    }

    @Test
    void statusReportsStateAddressPresetCountsAndLatency() {
        try (StandIn server = connected("")) {
            // Only the console's lines: backend log lines may arrive in between.
            List<String> first = server.exec("mlsac status").stream().filter(l -> l.startsWith("[console] ")).toList();
            // The second to fourth console lines are state, address and preset. The port changes
            // between runs, so only the address prefix is checked.
            assertEquals("[console] Backend: connected", first.get(1));
            assertTrue(first.get(2).startsWith("[console] API: http://127.0.0.1:"), first.get(2));
            assertEquals("[console] Preset: automatic", first.get(3));
            // Counts and latency are awaited because they may print after the command returns.
            server.awaitOutput("[console] Detections today: 0", BACKEND);
            server.awaitOutput("[console] Requests today: 0", BACKEND);
            assertTrue(server.awaitOutput("[console] Latency: ", BACKEND).endsWith("(5/5)"));
        }
    }

    @Test
    void reloadRereadsTheConfigAndAnswers() throws Exception {
        try (StandIn server = connected("")) {
            Path config = server.folder().resolve("config.yml");
            // Sets the preset to off so that the reload's effect shows up in a later log line.
            Files.writeString(config, Files.readString(config).replaceFirst("preset: .*", "preset: \"off\""));
            // Reload reloads the ban animations too, so their count is printed first.
            assertEquals(List.of("[console] [MLSAC] Loaded 6 ban animations.", "[console] [MLSAC] Configuration reloaded."),
                    server.exec("mlsac reload"));
            server.awaitOutput("Remote config disabled (remote-config.preset: off)", BACKEND);
            server.awaitOutput("[MLSAC] Settings reloaded", BACKEND);
        }
    }

    @Test
    void aFailedReloadKeepsTheRunningSession() throws Exception {
        try (StandIn server = connected("")) {
            // The unclosed flow sequence makes the file invalid YAML, and status must still report
            // the connection afterward.
            Files.writeString(server.folder().resolve("config.yml"), "detection: [unclosed");
            server.exec("mlsac reload");
            server.awaitOutput("Reload aborted: config.yml is not valid YAML", BACKEND);
            assertTrue(server.exec("mlsac status").contains("[console] Backend: connected"));
        }
    }

    @Test
    void reinstallTwiceAddsMissingKeysThenReloads() throws Exception {
        try (StandIn server = connected("")) {
            Path config = server.folder().resolve("config.yml");
            // (?s) lets .* cross line ends, so everything from performance: to the end of the file
            // is cut.
            Files.writeString(config, Files.readString(config).replaceFirst("(?s)performance:.*", ""));
            assertEquals(List.of("[console] [MLSAC] Run /mlsac reinstall again within 3 seconds to confirm."),
                    server.exec("mlsac reinstall"));
            // Five ticks fall well inside the three-second window of 60 ticks, and the first call
            // must not have written anything yet.
            server.ticks(5);
            assertFalse(Files.readString(config).contains("wall-checks-per-second"));
            assertEquals(List.of("[console] [MLSAC] Missing config keys added, configuration reloaded."),
                    server.exec("mlsac reinstall"));
            server.awaitOutput("[MLSAC] config.yml completed with missing defaults and reloaded", BACKEND);
            // The second call restores the cut keys with template defaults, such as
            // wall-checks-per-second 10.
            assertTrue(Files.readString(config).contains("wall-checks-per-second: 10"));
        }
    }

    @Test
    void alertsTogglesTheCallersFeedIgnoringAnImmediateRepeat() {
        try (StandIn server = connected("")) {
            server.exec("join Bob");
            server.exec("perm Bob mlsac.command.alerts");
            assertEquals(List.of("[to Bob] [MLSAC] Alerts enabled."), server.exec("as Bob /mlsac alerts"));
            // A repeat right after the first toggle is ignored, so it answers enabled again rather
            // than disabling.
            assertEquals(List.of("[to Bob] [MLSAC] Alerts enabled."), server.exec("as Bob /mlsac alerts"));
        }
    }

    @Test
    void monitorTogglesTheFeedAndTracksOnePlayerInTheActionBar() {
        try (StandIn server = connected("")) {
            server.exec("join Ann op");
            server.exec("join Bob");
            assertEquals(List.of("[to Ann] [MLSAC] Monitor enabled."), server.exec("as Ann /mlsac monitor"));
            assertEquals(List.of("[to Ann] [MLSAC] Tracking Bob in your action bar.", "[to Ann] actionbar: No scores for Bob yet."),
                    server.exec("as Ann /mlsac monitor player Bob"));
            // prof is not player, so this call stops the tracking.
            assertEquals(List.of("[to Ann] [MLSAC] Tracking stopped."), server.exec("as Ann /mlsac monitor prob Bob"));
            assertEquals(List.of("[to Ann] [MLSAC] Usage: /mlsac monitor player <name>"), server.exec("as Ann /mlsac monitor player"));
            assertEquals(List.of("[to Ann] [MLSAC] Player Zed not found."), server.exec("as Ann /mlsac monitor player Zed"));
            // An unknown word after monitor prints the full usage.
            assertEquals(List.of("[to Ann] [MLSAC] Usage: /mlsac monitor [chat] or /mlsac monitor player <name>"),
                    server.exec("as Ann /mlsac monitor x"));
            server.exec("as Ann /mlsac monitor player Bob");
            server.exec("quit Bob");
            // After the tracked player quits, ten ticks are enough for the action bar to report
            // it.
            assertTrue(server.exec("wait 10").contains("[to Ann] actionbar: The tracked player is offline."));
        }
    }
}

/*
 * Exercises the /mlsac debug verbs from the console: switching debug on, off and back to the
 * config, showing status, and tracing one player. It also checks that the ten-second report runs
 * while debug is on and stops once debug is off. An after-each hook hands both the switch and the
 * trace back to the config.
 */
package italy.mlsac.net.bootstrap;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import italy.mlsac.net.StandIn;
import italy.mlsac.net.console.DebugTally;
import java.time.Duration;
import java.util.List;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class DebugJobsTest {

    private static final String BEAT = "[MLSAC] [Debug] ---- last 10 s ----";

    /** The switch and the trace are process-wide: leave them as the config says. */
    @AfterEach
    void followTheConfigAgain() {
        // Passing null to both clears the forced switch and the traced player.
        DebugTally.force(null);
        DebugTally.traceTarget(null, null);
    }

    @Test
    void debugSwitchesReportsAndTracesOnePlayer() {
        try (StandIn server = new StandIn()) {
            server.awaitOutput("[Backend] Connected", Duration.ofSeconds(10));
            server.exec("join Bob");
            List<String> on = server.exec("mlsac debug on");
            // The first line is the server summary printed when debug turns on, and the last line
            // is the console's answer.
            assertTrue(on.getFirst().startsWith("[MLSAC] [Platform] [Debug] Server: ") && on.getLast().equals("[console] Debug on."),
                    String.join("\n", on));
            List<String> status = server.exec("mlsac debug status");
            assertTrue(status.stream().anyMatch(l -> l.startsWith("[console] Detection true, Ultra mode false")), String.join("\n", status));
            // The name is typed in lower case but reported with the online player's spelling, so
            // the lookup ignores case.
            assertEquals("[console] Tracing Bob.", server.exec("mlsac debug player bob").getLast());
            assertEquals("[console] Players online 1, tracing Bob", server.exec("mlsac debug status").getLast());
            assertEquals(List.of("[console] Player trace off."), server.exec("mlsac debug player off"));
            assertEquals("[console] Players online 1", server.exec("mlsac debug status").getLast());
            assertEquals(List.of("[console] Player Zed is not online."), server.exec("mlsac debug player Zed"));
            assertEquals(List.of("[console] Debug off."), server.exec("mlsac debug off"));
            assertEquals(List.of("[console] Debug follows the config."), server.exec("mlsac debug auto"));
        }
    }

    @Test
    void pulseReportsEveryTenSecondsWhileDebugIsOn() {
        try (StandIn server = new StandIn("debug: true\n")) {
            // debug: true makes the server summary print during startup, so no wait is needed.
            server.awaitOutput("[MLSAC] [Platform] [Debug] Server: ", Duration.ZERO);
            // 200 ticks is ten seconds at twenty ticks a second, which is one report period.
            server.ticks(200);
            server.awaitOutput(BEAT, Duration.ofSeconds(5));
            server.exec("mlsac debug off");
            int before = server.output().size();
            // 220 ticks is more than a full period, so a report would have been printed if debug
            // were still on.
            server.ticks(220);
            assertTrue(server.output().stream().skip(before).noneMatch(BEAT::equals));
        }
    }
}

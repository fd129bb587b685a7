/*
 * Drives a StandIn server through a scripted fight and checks what crystal detection reports.
 * fight writes a preset that enables one detection kind with alert 0.3 and a penalty broadcast,
 * starts the server, joins three players, gives Cheater items, waits for detection to switch on
 * and plays twelve crystal actions against Victim; seen then ticks until an expected line appears.
 * The crystal test expects the staff alert, the broadcast penalty and a score line, while the
 * anchor test with only-alert expects the alert and no broadcast.
 */
package italy.mlsac.net.crystaldomain;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import italy.mlsac.net.StandIn;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import org.junit.jupiter.api.Test;

class FlareJobsTest {

    /**
     * Upper bound for every wait in this class, counted in wall time rather than ticks.
     */
    private static final Duration SOON = Duration.ofSeconds(15);

    /** The backend serves a preset switching crystal detection on (windows of the kind buffer from p 0.3). */
    private static StandIn fight(String kind, String crystal) throws IOException {
        Path preset = Files.createTempDirectory("preset").resolve("pvp.yml");
        // The crystal argument is spliced in right after the kind's alert line, so it must already
        // be YAML indented two spaces to sit under crystal, as only-alert is; an empty string adds
        // nothing. The action's {PLAYER} is what turns into "Cheater" in the broadcast line the
        // first test awaits.
        Files.writeString(preset, "crystal:\n  enabled: true\n  kinds:\n    " + kind + ":\n      alert: 0.3\n" + crystal
                + "  penalties:\n    actions:\n      1: \"broadcast {PLAYER} was flagged by Flare\"\n");
        // An empty string passes no extra config text; the preset path goes in as the second
        // argument.
        StandIn server = new StandIn("", preset);
        server.exec("join Cheater");
        server.exec("join Victim");
        server.exec("join Staff op");
        // what the client holds when the recording starts
        server.exec(kind.equals("anchor") ? "give Cheater respawn_anchor 64" : "give Cheater end_crystal 64");
        server.exec("give Cheater glowstone 64");
        server.awaitOutput("[Flare] crystal detection is on", SOON);
        // the combat gate looks at each player once a second
        server.exec("wait 40");
        // Twelve rounds at five ticks each span 60 ticks after the 40-tick wait.
        for (int i = 0; i < 12; i++) {
            server.exec("crystal Cheater Victim " + kind);
            server.exec("wait 5");
        }
        return server;
    }

    /** Ticks until some line printed since the start holds the fragment. */
    private static void seen(StandIn server, String fragment) throws InterruptedException {
        // Each poll advances one tick and sleeps 10 ms, so the 15 s deadline, not a tick count,
        // ends the wait; a miss fails the test.
        for (long end = System.nanoTime() + SOON.toNanos(); System.nanoTime() < end; Thread.sleep(10)) {
            if (server.output().stream().anyMatch(l -> l.contains(fragment))) return;
            server.ticks(1);
        }
        fail("no line with " + fragment);
    }

    @Test
    void crystalFightIsScoredAlertedAndPunished() throws Exception {
        try (StandIn server = fight("crystal", "")) {
            seen(server, "[to Staff] [MLSAC] Cheater flagged Crystal | VL 1");
            seen(server, "[to Victim] Cheater was flagged by Flare");
            // The score line is only checked for, not waited on, so it must already be in the
            // output once both awaited lines have appeared.
            assertTrue(server.output().stream().anyMatch(l -> l.matches("\\[to Staff] \\[MLSAC] Cheater Crystal [0-9.]+% \\| buffer \\d+%")));
        }
    }

    @Test
    void onlyAlertFlagsAnAnchorFightWithoutPenalties() throws Exception {
        try (StandIn server = fight("anchor", "  only-alert: true\n")) {
            seen(server, "[to Staff] [MLSAC] Cheater flagged Anchor | VL 1");
            // Twenty more ticks give a penalty the chance to run before checking that none did.
            server.exec("wait 20");
            assertTrue(server.output().stream().noneMatch(l -> l.contains("was flagged by Flare")));
        }
    }
}

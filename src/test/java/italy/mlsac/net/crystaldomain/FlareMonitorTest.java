/*
 * Checks the /mlsac flare monitor toggle end to end: once detection is on, a bare /mlsac flare
 * prints usage, monitor turns the feed on, a quick repeat is ignored, twenty crystal actions
 * between A and B produce a Flare Crystal line for Staff, and a toggle sent after the 1.5 s window
 * turns it off.
 */
package italy.mlsac.net.crystaldomain;

import static org.junit.jupiter.api.Assertions.assertTrue;

import italy.mlsac.net.StandIn;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import org.junit.jupiter.api.Test;

class FlareMonitorTest {

    @Test
    void flareMonitorReadsOutCrystalVerdictsToTheCaller() throws Exception {
        Path preset = Files.createTempDirectory("preset").resolve("pvp.yml");
        Files.writeString(preset, "crystal:\n  enabled: true\n");
        try (StandIn s = new StandIn("_schema-version: 1\n", preset)) {
            s.awaitOutput("[Backend] Connected", Duration.ofSeconds(10));
            s.exec("join Staff op");
            s.exec("join A");
            s.exec("join B");
            s.exec("move Staff 40 64 40");
            s.awaitOutput("[Flare] crystal detection is on", Duration.ofSeconds(10));
            assertTrue(s.exec("as Staff /mlsac flare").contains("[to Staff] [MLSAC] Usage: /mlsac flare monitor"));
            assertTrue(s.exec("as Staff /mlsac flare monitor").contains("[to Staff] [MLSAC] Flare monitor enabled."));
            // a second toggle inside 1.5 s is ignored
            assertTrue(s.exec("as Staff /mlsac flare MONITOR").contains("[to Staff] [MLSAC] Flare monitor enabled."));
            for (int i = 0; i < 20; i++) {
                s.exec("crystal A B");
                s.exec("wait 5");
            }
            s.awaitOutput("[to Staff] [Flare Crystal] A ", Duration.ofSeconds(10));
            // 1600 ms clears the 1.5 s guard, so this next toggle counts and switches the monitor
            // off.
            Thread.sleep(1600);
            assertTrue(s.exec("as Staff /mlsac flare monitor").contains("[to Staff] [MLSAC] Flare monitor disabled."));
        }
    }
}

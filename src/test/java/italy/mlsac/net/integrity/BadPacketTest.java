/*
 * Checks bad-packet reporting: forged teleport confirms past a threshold give one report, sent to
 * the op and echoed to the console, and a burst of tick-end packets over the configured limits
 * adds a violation when punish is on.
 */
package italy.mlsac.net.integrity;

import static org.junit.jupiter.api.Assertions.assertEquals;

import italy.mlsac.net.StandIn;
import java.time.Duration;
import org.junit.jupiter.api.Test;

class BadPacketTest {
    private static final Duration WAIT = Duration.ofSeconds(10);

    @Test
    void forgedTeleportConfirmsOverTheThresholdAreReportedOnce() {
        try (StandIn server = new StandIn("_schema-version: 1\nalerts: {console: true}\n")) {
            server.exec("join Alice op");
            server.exec("join Bob");
            server.exec("wait 30");
            // Five confirms with ids 900 to 904; the report names 3, the count at which it fired.
            for (int id = 900; id < 905; id++) server.exec("confirm Bob " + id);
            server.awaitOutput("[to Alice] [MLSAC] Bob sent 3 forged teleport confirms in 60 s", WAIT);
            server.awaitOutput("[MLSAC] [MLSAC] Bob sent 3 forged teleport confirms in 60 s", WAIT);
            server.exec("wait 10");
            // Two lines in all, the one to Alice and the console copy, so the fourth and fifth
            // confirms added no further report.
            assertEquals(2, server.output().stream().filter(line -> line.contains("forged teleport confirms in")).count());
        }
    }

    @Test
    void tickEndSpamStrikesWhenPunishing() {
        try (StandIn server = new StandIn("_schema-version: 1\nviolation: {threshold: 5}\n"
                + "bad-packets: {punish: true, tick-end-burst: 20, tick-end-max-per-second: 25}\n")) {
            server.exec("join Bob");
            server.exec("wait 30");
            // 30 tick-end packets exceed both the burst of 20 and the 25 per second the config
            // allows, and with punish on this shows up as VL 1.
            server.exec("tickend Bob 30");
            server.awaitOutput("[MLSAC] [MLSAC] Bob flagged | VL 1", WAIT);
        }
    }
}

/*
 * Checks that a player standing inside a region listed under detection.worldguard.disabled-regions
 * raises no Fast alerts while fighting, and raises them again once moved outside the region.
 */
package italy.mlsac.net.region;

import static org.junit.jupiter.api.Assertions.assertTrue;

import italy.mlsac.net.StandIn;
import java.time.Duration;
import org.junit.jupiter.api.Test;

class RegionExemptionTest {

    @Test
    void playersInADisabledRegionAreNotChecked() {
        try (StandIn server = new StandIn("_schema-version: 1\ndetection: {worldguard: {disabled-regions: [arena]}}\n")) {
            server.awaitOutput("[Backend] Connected to", Duration.ofSeconds(10));
            // This cuboid runs from -20,0,-20 to 20,100,20 in world. The first fight proves the
            // exemption only because Bob stands inside it.
            server.exec("region add arena world -20 0 -20 20 100 20");
            server.exec("join Alice op");
            server.exec("join Bob");
            server.exec("as Alice /mlsac monitor");
            server.exec("fight Bob Alice 150 snap");
            server.exec("wait 40");
            assertTrue(server.output().stream().noneMatch(line -> line.contains("[to Alice] [Fast] Bob")));
            // The point 100,64,100 lies outside the cuboid, and the 30 ticks that follow let the
            // move be seen before the second fight.
            server.exec("move Bob 100 64 100");
            server.exec("wait 30");
            server.exec("fight Bob Alice 150 snap");
            server.awaitOutput("[to Alice] [Fast] Bob", Duration.ofSeconds(10));
        }
    }
}

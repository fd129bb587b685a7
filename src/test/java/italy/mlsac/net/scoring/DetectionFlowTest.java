/*
 * Runs fights and crafted packets through a StandIn server to check the detection path end to end.
 * Snapping aim alerts subscribed staff with text and a sound, writes to the console, and stores an
 * alert event in the backend. The ultra model tags its windows, flags climb violation levels up to
 * a kick, and VL decay brings the next flag back to VL 1. Each test first waits for the backend
 * connection, because alert and punish events are stored there.
 */
package italy.mlsac.net.scoring;

import static org.junit.jupiter.api.Assertions.assertTrue;

import italy.mlsac.net.StandIn;
import italy.mlsac.net.libs.packetevents.api.wrapper.play.client.WrapperPlayClientTeleportConfirm;
import java.time.Duration;
import org.bukkit.Bukkit;
import org.junit.jupiter.api.Test;
import standin.packets.ClientLink;

class DetectionFlowTest {
    private static final Duration WAIT = Duration.ofSeconds(15);

    @Test
    void snappingAimAlertsStaffAndConsoleAndTellsTheBackend() {
        try (StandIn server = new StandIn("_schema-version: 1\nalerts: {console: true, threshold: 0.7}\n")) {
            server.awaitOutput("[Backend] Connected to", WAIT);
            server.exec("join Alice op");
            server.exec("join Bob");
            server.exec("join Carol");
            // Dave subscribes while he holds the alert grant, then loses it: he gets neither text nor sound.
            server.exec("join Dave");
            // Dave subscribes while holding mlsac.alerts and loses it afterwards, so his silence
            // shows the grant is checked when each alert is sent.
            server.exec("perm Dave mlsac.alerts");
            server.exec("as Dave /mlsac alerts");
            server.exec("perm Dave mlsac.alerts false");
            server.exec("wait 30");
            server.exec("fight Bob Alice 200 snap");
            server.awaitOutput("[to Alice] [MLSAC] Bob Pro", WAIT);
            server.awaitOutput("[to Alice] sound: BLOCK_NOTE_BLOCK_PLING", WAIT);
            // The console line shows the [MLSAC] prefix twice, because alerts.console is on and
            // its line is logged under the plug-in's own tag.
            server.awaitOutput("[MLSAC] [MLSAC] Bob Pro", WAIT);
            server.awaitOutput("[backend] stored alert event for Bob", WAIT);
            // Carol is no staff member, so she is not subscribed to the alert feed.
            assertTrue(server.output().stream().noneMatch(l -> l.startsWith("[to Carol] [MLSAC] Bob")));
            assertTrue(server.output().stream().noneMatch(l -> l.startsWith("[to Dave] [MLSAC] Bob")
                    || l.startsWith("[to Dave] sound:")));
        }
    }

    @Test
    void ultraWindowsAreScoredAsUltra() {
        // Turning the ultra model on under detection.models makes Alice's monitor show Bob's
        // windows tagged [Ultra].
        try (StandIn server = new StandIn("_schema-version: 1\ndetection: {models: {ultra: {enabled: true}}}\n")) {
            server.awaitOutput("[Backend] Connected to", WAIT);
            server.exec("join Alice op");
            server.exec("join Bob");
            server.exec("as Alice /mlsac monitor");
            server.exec("fight Bob Alice 200 snap");
            server.awaitOutput("[to Alice] [Ultra] Bob", WAIT);
        }
    }

    @Test
    void aFlagClimbsThePenaltyLadder() {
        // Each flag adds one VL. With reset-value 0, the buffer starts from zero after every flag,
        // and the 300-hit fight still flags often enough to reach the kick rung logged at VL:2.
        try (StandIn server = new StandIn("_schema-version: 1\nalerts: {threshold: 0.5}\n"
                + "violation: {threshold: 10, reset-value: 0}\n")) {
            server.awaitOutput("[Backend] Connected to", WAIT);
            server.exec("join Alice op");
            server.exec("join Bob");
            server.exec("wait 30");
            server.exec("fight Bob Alice 300 snap");
            server.awaitOutput("[to Alice] [MLSAC] Bob flagged | VL 1", WAIT);
            server.awaitOutput("[to Alice] [MLSAC] Bob reached VL 1", WAIT);
            server.awaitOutput("[console] Kicked Bob: MLSAC Detection (VL:2)", WAIT);
            server.awaitOutput("[backend] stored punish event for Bob", WAIT);
        }
    }

    @Test
    void vlDecayLetsTheNextFlagStartAgainAtVl1() {
        // VL decay at interval 1 lowers VL between flags. Bad-packet alert-threshold 1 with strike
        // interval 0 turns each bad packet into a strike, and punish lets it flag.
        try (StandIn server = new StandIn("_schema-version: 1\n"
                + "violation: {threshold: 5, reset-value: 0, vl-decay: {enabled: true, interval: 1}}\n"
                + "bad-packets: {alert-threshold: 1, strike-interval-seconds: 0, punish: true}\n")) {
            server.awaitOutput("[Backend] Connected to", WAIT);
            server.exec("join Bob");
            server.exec("wait 30");
            // Bob receives a teleport confirm without any prompting; that counts as a bad packet
            // and flags him at VL 1.
            ClientLink.receive(Bukkit.getPlayerExact("Bob"), new WrapperPlayClientTeleportConfirm(901));
            server.awaitOutput("Bob flagged | VL 1", WAIT);
            server.exec("wait 30");
            ClientLink.receive(Bukkit.getPlayerExact("Bob"), new WrapperPlayClientTeleportConfirm(902));
            // After 30 more ticks decay has taken VL back down, so the second flag reads VL 1
            // rather than VL 2.
            assertTrue(server.awaitOutput("Bob flagged", WAIT).contains("VL 1"));
        }
    }
}

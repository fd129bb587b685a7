/*
 * Checks what runs around a join: staff get standing notices about remote config and the preset
 * and are already subscribed to alerts, so their first /mlsac alerts turns them off; a permission
 * node granted after joining is picked up by a periodic refresh that then sends the player
 * hologram spawn packets.
 */
package italy.mlsac.net.lifecycle;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import italy.mlsac.net.StandIn;
import java.time.Duration;
import java.util.List;
import org.junit.jupiter.api.Test;

class JoinJobsTest {

    @Test
    void staffAreSubscribedOnJoinAndGreetedWithTheStandingNotice() {
        try (StandIn server = new StandIn("remote-config: {preset: local}\n")) {
            server.awaitOutput("[Backend] Connected", Duration.ofSeconds(10));
            server.exec("join Ann op");
            // The notice can arrive some ticks after the join, so the lines returned while waiting
            // 45 ticks are searched.
            List<String> first = server.exec("wait 45");
            assertTrue(first.contains("[to Ann] [MLSAC] Remote config is disabled in config.yml."), String.join("\n", first));
            assertEquals(List.of("[to Ann] [MLSAC] Alerts disabled."), server.exec("as Ann /mlsac alerts"));
            server.exec("join Cid op");
            assertTrue(server.exec("wait 20").containsAll(List.of("[to Cid] [MLSAC] No detection preset is in use.",
                    "[to Cid] [MLSAC] Remote config is disabled in config.yml.")));
        }
    }

    @Test
    void theStandingRefreshPicksUpANodeGrantedAfterJoin() {
        try (StandIn server = new StandIn("holograms: {show-empty: true}\n")) {
            server.exec("join Ann");
            server.exec("join Bob");
            // Only lines printed after this index count, so spawns sent before the grant cannot
            // satisfy the checks.
            int before = server.output().size();
            server.ticks(60);
            // Granted 60 ticks after Bob joined; right after, no spawn has reached him, and within
            // 100 more ticks the refresh must have sent one.
            server.exec("perm Bob mlsac.notify.alerts");
            assertTrue(server.output().stream().skip(before).noneMatch(l -> l.startsWith("[to Bob] packet: spawn")));
            server.ticks(100);
            assertTrue(server.output().stream().skip(before).anyMatch(l -> l.startsWith("[to Bob] packet: spawn")));
        }
    }
}

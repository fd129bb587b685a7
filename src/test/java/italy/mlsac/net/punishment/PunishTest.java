/*
 * Checks /mlsac punish. On a player whose backend scores are in, it runs the top rung, which is a
 * ban tagged VL:3, and stores a punish event in the backend. A player with nothing on record is
 * refused until the confirm word is added, and an unknown name is rejected. started() returns a
 * server that is connected to the backend, with the op Staff already joined.
 */
package italy.mlsac.net.punishment;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import italy.mlsac.net.StandIn;
import java.time.Duration;
import java.util.List;
import org.junit.jupiter.api.Test;

class PunishTest {

    private static final Duration TEN = Duration.ofSeconds(10);

    private static StandIn started() {
        StandIn s = new StandIn("_schema-version: 1\n");
        s.awaitOutput("[Backend] Connected", TEN);
        s.exec("join Staff op");
        return s;
    }

    @Test
    void punishRunsTheTopRungOnASuspect() throws InterruptedException {
        try (StandIn s = started()) {
            s.exec("join A");
            s.exec("join B");
            s.exec("fight A B 60 snap");
            // until the backend's scores for A are in (what the profile lines show)
            for (int i = 0; i < 200 && s.exec("mlsac profile A").stream().noneMatch(l -> l.matches("\\[console] High scores: [1-9]\\d*")); i++) {
                s.ticks(2);
                Thread.sleep(20);
            }
            List<String> ran = s.exec("as Staff /mlsac punish A");
            assertTrue(ran.contains("[to Staff] [MLSAC] Ran Max VL on A."), String.join("\n", ran));
            s.awaitOutput("[console] Banned A: Cheating (MLSAC VL:3)", TEN);
            assertTrue(s.output().contains("[console] A was punished by MLSAC"));
            assertTrue(s.output().contains("[backend] stored punish event for A from default"));
        }
    }

    @Test
    void unknownNamesAndCleanPlayersNeedConfirm() {
        try (StandIn s = started()) {
            s.exec("join C");
            assertTrue(s.exec("as Staff /mlsac punish Nobody").contains("[to Staff] [MLSAC] Player Nobody not found."));
            List<String> refused = s.exec("as Staff /mlsac punish C");
            assertTrue(refused.contains("[to Staff] [MLSAC] Nothing on record for C.")
                    && refused.contains("[to Staff] Add confirm to punish C anyway."), String.join("\n", refused));
            // Waiting 100 ticks gives a ban that ran without confirm time to reach the output, so
            // its absence means something.
            s.exec("wait 100");
            assertFalse(String.join("\n", s.output()).contains("Banned C"));

            // The upper-case CONFIRM is still accepted as the confirm word.
            s.exec("as Staff /mlsac punish C CONFIRM");
            s.awaitOutput("[console] Banned C: Cheating (MLSAC VL:3)", TEN);
        }
    }
}

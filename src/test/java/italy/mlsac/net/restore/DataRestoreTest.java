/*
 * Checks /mlsac data <cheat|legit> restore <player>. With data-restore enabled, it writes a
 * player's buffered ticks to a folder under data/restore/cheat that holds ticks.csv and
 * session.json. It refuses a bad type or verb, an unknown player, a player with nothing buffered,
 * and a repeat within 30 s. The bundled config leaves the feature disabled. started() returns a
 * connected server with Staff (op) and A joined.
 */
package italy.mlsac.net.restore;

import static org.junit.jupiter.api.Assertions.assertTrue;

import italy.mlsac.net.StandIn;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.List;
import java.util.stream.Stream;
import org.junit.jupiter.api.Test;

class DataRestoreTest {

    private static final Duration TEN = Duration.ofSeconds(10);

    private static StandIn started(String yaml) {
        StandIn s = new StandIn("_schema-version: 1\n" + yaml);
        s.awaitOutput("[Backend] Connected", TEN);
        s.exec("join Staff op");
        s.exec("join A");
        return s;
    }

    @Test
    void restoreWritesTheBufferedTicks() throws Exception {
        try (StandIn s = started("data-restore: {enabled: true}\n")) {
            s.exec("join B");
            // The fight fills A's tick buffer, so the restore has rows to write.
            s.exec("fight A B 60 snap");
            assertTrue(s.exec("as Staff /mlsac data cheat restore A").contains("[to Staff] [MLSAC] Saving CHEAT data of A..."));
            String saved = s.awaitOutput("[to Staff] [MLSAC] Saved ", TEN);
            // The reply ends with " to <path>", a path relative to the server folder; adding 4
            // skips past " to ".
            Path folder = s.folder().resolve(saved.substring(saved.indexOf(" to ") + 4));
            assertTrue(folder.startsWith(s.folder().resolve("data/restore/cheat")), saved);
            try (Stream<String> ticks = Files.lines(folder.resolve("ticks.csv"))) {
                // More than one line means at least one row follows the first line of the file.
                assertTrue(ticks.count() > 1, saved);
            }
            assertTrue(Files.exists(folder.resolve("session.json")));
        }
    }

    @Test
    void badRequestsAndRepeatsAreRefused() {
        try (StandIn s = started("data-restore: {enabled: true}\n")) {
            // Both the type word and the restore word are checked; getting either one wrong
            // returns the usage line.
            assertTrue(s.exec("mlsac data foo restore A").contains("[console] [MLSAC] Usage: /mlsac data <cheat|legit> restore <player>"));
            assertTrue(s.exec("mlsac data cheat keep A").contains("[console] [MLSAC] Usage: /mlsac data <cheat|legit> restore <player>"));
            assertTrue(s.exec("mlsac data legit restore Zed").contains("[console] [MLSAC] Player Zed not found."));
            s.exec("mlsac data legit restore A");
            // A has never fought, so nothing is buffered; this reply comes after exec returns.
            s.awaitOutput("[console] [MLSAC] No buffered data for A.", TEN);
            List<String> again = s.exec("mlsac data legit restore A");
            // Even the attempt that found no data starts the 30 s cooldown for A.
            assertTrue(again.contains("[console] [MLSAC] Wait 30 s before restoring A again."), String.join("\n", again));
        }
    }

    @Test
    void theBundledConfigLeavesRestoreOff() {
        try (StandIn s = started("")) {
            assertTrue(s.exec("as Staff /mlsac data cheat restore A").contains("[to Staff] [MLSAC] Data restore is disabled."));
        }
    }
}

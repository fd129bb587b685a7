/*
 * Drives a StandIn server through console lines to check /mlsac profile. After a confirmed ban,
 * the dossier appears both in console chat and in a staff menu, and a click on that menu opens a
 * history page. With the profile menu switched off in config, the chat replies carry the profile,
 * the usage line and the name errors instead. Each test waits for the backend connection before
 * any player joins, because the dossier counts and records come from the backend.
 */
package italy.mlsac.net.profile;

import static org.junit.jupiter.api.Assertions.assertTrue;

import italy.mlsac.net.StandIn;
import java.time.Duration;
import java.util.List;
import org.junit.jupiter.api.Test;

class ProfileTest {

    private static final Duration TEN = Duration.ofSeconds(10);

    /** The player's open menu, colours stripped, once it holds the fragment (5 s at most). */
    private static String view(StandIn s, String player, String fragment) throws InterruptedException {
        // Polls every 20 ms and advances one tick per round, with 5_000_000_000 ns as the 5 s
        // limit. It returns the last view even if the fragment never showed, so the caller's
        // assertion prints what was actually on screen.
        long end = System.nanoTime() + 5_000_000_000L;
        String shown;
        do {
            shown = String.join("\n", s.exec("view " + player)).replaceAll("§.", "");
            // Advancing a tick lets a scheduled menu refresh land before the next read.
            s.ticks(1);
            Thread.sleep(20);
        } while (!shown.contains(fragment) && System.nanoTime() < end);
        return shown;
    }

    @Test
    void profileShowsTheBackendDossierInChatAndMenu() throws InterruptedException {
        try (StandIn s = new StandIn("_schema-version: 1\n")) {
            s.awaitOutput("[Backend] Connected", TEN);
            s.exec("join Staff op");
            s.exec("join B");
            // The confirm word is needed because B has nothing on record; this ban becomes the
            // single ban counted in the dossier below.
            s.exec("mlsac punish B confirm");
            s.awaitOutput("Banned B", TEN);

            assertTrue(s.exec("mlsac profile B").contains("[console] Profile of B"));
            // The counts line arrives after exec returns, so it is awaited rather than read from
            // the returned lines.
            s.awaitOutput("[console] Kicks 0 | Bans 1 | Suppressions 0", TEN);

            s.exec("as Staff /mlsac profile B");
            String menu = view(s, "Staff", "Punishments (1)");
            assertTrue(menu.contains("Profile of B") && menu.contains("Punishments (1)"), menu);
            // Slot 51 of the profile menu opens the punishment history page that the next view
            // waits for.
            s.exec("click Staff 51");
            String history = view(s, "Staff", "\"ban - ");
            assertTrue(history.contains("History of B") && history.contains("\"ban - "), history);
        }
    }

    @Test
    void namesAreCheckedAndChatStandsInForTheSwitchedOffMenu() {
        try (StandIn s = new StandIn("_schema-version: 1\ndossier: {profile: {enabled: false}}\n")) {
            s.awaitOutput("[Backend] Connected", TEN);
            s.exec("join Staff op");
            assertTrue(s.exec("as Staff /mlsac profile").contains("[to Staff] [MLSAC] /mlsac profile <player> - show a player profile"));
            assertTrue(s.exec("as Staff /mlsac profile a/b").contains("[to Staff] [MLSAC] Invalid player name."));

            // The prefix "Sta" resolves to the online player Staff. The client line is returned at
            // once, while the backend miss arrives later and is awaited.
            List<String> own = s.exec("as Staff /mlsac profile Sta");
            assertTrue(own.contains("[to Staff] Profile of Staff") && own.contains("[to Staff] Client: V_1_21_4"), String.join("\n", own));
            s.awaitOutput("[to Staff] No backend record for Staff.", TEN);
            s.exec("as Staff /mlsac profile Nobody");
            s.awaitOutput("[to Staff] No backend record for Nobody.", TEN);
        }
    }
}

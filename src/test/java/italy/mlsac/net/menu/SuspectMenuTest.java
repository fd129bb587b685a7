/*
 * Walks the suspects menu as Staff: fights between A and B give the backend scores to list, board
 * reopens the menu until a wanted row shows, and view reads the open menu with colour codes
 * removed. The tests click through scores, history and teleport, page through a two-row preset
 * layout, and check that switched-off kicks are hidden and the menu command is refused once menus
 * are disabled and reloaded. Clicks name raw slot numbers, so they depend on the layout each test
 * sets.
 */
package italy.mlsac.net.menu;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import italy.mlsac.net.StandIn;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.junit.jupiter.api.Test;

class SuspectMenuTest {

    private static final Duration TEN = Duration.ofSeconds(10);

    /** Shows the player's open menu, colours stripped, ticking until it holds the fragment (5 s at most). */
    private static String view(StandIn s, String player, String fragment) {
        // A five-second deadline in wall time, however many ticks pass.
        long end = System.nanoTime() + 5_000_000_000L;
        while (true) {
            // Drops each section sign together with the one character after it, the colour or
            // format code.
            String shown = String.join("\n", s.exec("view " + player)).replaceAll("§.", "");
            // Returns when the fragment shows or time runs out without throwing, so a miss
            // surfaces only in the caller's assertion.
            if (shown.contains(fragment) || System.nanoTime() > end) return shown;
            s.ticks(1);
            pause();
        }
    }

    /** Opens the board again until the backend's scores have put the fragment (e.g. a suspect's row) on it. */
    private static String board(StandIn s, String fragment) {
        String shown = "";
        // At most 100 tries, each reopening the board, ticking twice and sleeping 20 ms.
        for (int i = 0; i < 100 && !shown.contains(fragment); i++) {
            s.exec("as Staff /mlsac suspects");
            s.ticks(2);
            // An empty fragment is contained in any text, so view returns on its first read here.
            shown = view(s, "Staff", "");
            pause();
        }
        return shown;
    }

    private static void pause() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException stop) {
            // Rethrows the interrupt unchecked so the helpers need no throws clause.
            throw new IllegalStateException(stop);
        }
    }

    private static StandIn started(String yaml) {
        StandIn s = new StandIn("_schema-version: 1\n" + yaml);
        s.awaitOutput("[Backend] Connected", TEN);
        s.exec("join Staff op");
        s.exec("join A");
        s.exec("join B");
        // Puts A away from Staff, so the teleport later in the first test shows as a change in
        // distance.
        s.exec("move A 10 64 10");
        return s;
    }

    @Test
    void boardOpensChecksKicksHistoryAndTeleports() {
        try (StandIn s = started("")) {
            s.exec("join C");
            s.exec("fight A B 60 snap");
            // Punishing C leaves a ban record for the history view.
            s.exec("mlsac punish C confirm");
            s.awaitOutput("Banned C", TEN);

            assertTrue(board(s, "PLAYER_HEAD \"A\"").contains("MLSAC suspects"));
            // A right click on the first suspect slot opens that suspect's scores instead of
            // teleporting.
            s.exec("click Staff 0 right");
            String checks = view(s, "Staff", "Scores of A");
            assertTrue(checks.contains("Check #1") && checks.contains("Stored scores"), checks);
            s.exec("click Staff 48");
            assertTrue(view(s, "Staff", "PLAYER_HEAD \"A\"").contains("MLSAC suspects"));
            s.exec("click Staff 53");
            assertTrue(view(s, "Staff", "\"C - ban\"").contains("\"C - ban\""));
            s.exec("click Staff 0");
            assertTrue(view(s, "Staff", "\"ban - ").contains("History of C"));

            // Reopens the board; a plain click on the first slot then teleports Staff to A and
            // closes the menu.
            board(s, "PLAYER_HEAD \"A\"");
            s.exec("click Staff 0");
            s.ticks(2);
            Location staff = Bukkit.getPlayerExact("Staff").getLocation();
            // Zero distance, within 0.01, means Staff now stands at A's location.
            assertEquals(0, staff.distance(Bukkit.getPlayerExact("A").getLocation()), 0.01);
            assertTrue(view(s, "Staff", "no menu open").contains("no menu open"));
        }
    }

    @Test
    void pagesTurnOverThePresetListSlots() {
        try (StandIn s = started("menu-layouts: {suspects: {rows: 2, list: [0], buttons: "
                + "[{slot: 9, action: prev-page, name: Prev}, {slot: 10, action: next-page, name: Next}]}}\n")) {
            s.exec("fight A B 60 snap");
            s.exec("fight B A 60 snap");
            // The list holds only slot 0, so each page shows one suspect; whichever comes first,
            // the other must be on page two.
            String first = board(s, "Next").contains("PLAYER_HEAD \"A\"") ? "A" : "B";
            String other = first.equals("A") ? "B" : "A";
            s.exec("click Staff 10");
            String second = view(s, "Staff", "PLAYER_HEAD \"" + other + "\"");
            // Page two of two shows Prev but no Next.
            assertTrue(second.contains("PLAYER_HEAD \"" + other + "\"") && second.contains("Prev") && !second.contains("Next"), second);
            s.exec("click Staff 9");
            assertTrue(view(s, "Staff", "PLAYER_HEAD \"" + first + "\"").contains("Next"));
        }
    }

    @Test
    void switchedOffKicksAndMenusAreRefused() throws Exception {
        try (StandIn s = started("dossier: {kicks: {enabled: false}}\n")) {
            s.exec("fight A B 60 snap");
            String shown = board(s, "PLAYER_HEAD \"A\"");
            assertTrue(!shown.contains("Kicks"), shown);
            s.exec("click Staff 53");
            // Clicking where the kicks button would sit leaves the board open.
            assertTrue(view(s, "Staff", "Kicks").contains("MLSAC suspects"));

            Path config = s.folder().resolve("config.yml");
            // Edits the written config on disk and reloads; the replace changes nothing unless the
            // file holds exactly that two-line text.
            Files.writeString(config, Files.readString(config).replace("menus:\n  enabled: true", "menus:\n  enabled: false"));
            s.exec("mlsac reload");
            s.exec("wait 5");
            assertTrue(s.exec("as Staff /mlsac menu").contains("[to Staff] [MLSAC] This module is disabled."));
        }
    }
}

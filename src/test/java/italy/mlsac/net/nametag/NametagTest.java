/*
 * Checks the score tags shown to staff above a suspect. fought joins C, an op Staff with any extra
 * join words, A and B, and starts a fight between A and B. The tests expect text with an average
 * and recent scores to reach Staff but not C, a destroy for the same entity id when A quits,
 * armour stands instead of text displays for a 1.19 client, the show-self and history-limit
 * settings at work, and no text packets once holograms are disabled.
 */
package italy.mlsac.net.nametag;

import static org.junit.jupiter.api.Assertions.assertTrue;

import italy.mlsac.net.StandIn;
import java.time.Duration;
import org.junit.jupiter.api.Test;

class NametagTest {

    private static final Duration TEN = Duration.ofSeconds(10);

    /** A and B fight while C (no staff) and Staff (joining with the given words) watch. */
    private static StandIn fought(String yaml, String... staff) {
        StandIn s = new StandIn("_schema-version: 1\n" + yaml);
        s.awaitOutput("[Backend] Connected", TEN);
        s.exec("join C");
        // Extra words such as a client version go after op on the join line.
        s.exec("join Staff op " + String.join(" ", staff));
        s.exec("join A");
        s.exec("join B");
        s.exec("fight A B 60 snap");
        return s;
    }

    @Test
    void staffSeeRecentScoresAboveTheSuspectUntilItQuits() {
        try (StandIn s = fought("")) {
            s.awaitOutput("[to Staff] packet: spawn #", TEN);
            String line = s.awaitOutput("[to Staff] packet: text #", TEN);
            // AVG, then one or more F or P scores; the pattern does not fix how many.
            assertTrue(line.matches(".*\"AVG: \\d+% \\| ([FP]\\d+% ?)+\""), line);
            assertTrue(s.output().stream().noneMatch(l -> l.startsWith("[to C] packet: text")));
            // the suspect quits: staff are told to remove the tag
            String id = line.replaceAll(".*(#\\d+).*", "$1");
            // The word boundary keeps "#1" from matching inside "#12".
            assertTrue(s.exec("quit A").stream().anyMatch(l -> l.startsWith("[to Staff] packet: destroy") && l.matches(".*" + id + "\\b.*")));
        }
    }

    @Test
    void staffOnAClientOlderThanTextDisplaysGetArmourStands() {
        // Staff joins on 1.19, a client older than text displays.
        try (StandIn s = fought("", "1.19")) {
            String spawn = s.awaitOutput("[to Staff] packet: spawn #", TEN);
            assertTrue(spawn.endsWith(" minecraft:armor_stand"), spawn);
            String id = spawn.replaceAll(".*(#\\d+).*", "$1");
            s.awaitOutput("[to Staff] packet: text " + id + " \"AVG: ", TEN);
            assertTrue(s.output().stream().noneMatch(l -> l.startsWith("[to Staff] packet: spawn") && l.contains("text_display")));
        }
    }

    @Test
    void ownTagHistoryLimitAndSwitchOff() {
        try (StandIn s = fought("holograms: {show-self: true, show-empty: true, history-limit: 2}\n")) {
            s.awaitOutput("\"AVG: ", TEN);
            s.exec("wait 40");
            // show-empty makes a tag appear before any score exists, carrying this placeholder.
            assertTrue(s.output().stream().anyMatch(l -> l.matches("\\[to Staff] packet: text #\\d+ \"no average / no history yet\"")));
            // With history-limit 2, exactly two F/P entries follow the average.
            assertTrue(s.output().stream().anyMatch(l -> l.matches("\\[to Staff] packet: text #\\d+ \"AVG: \\d+% \\| [FP]\\d+% [FP]\\d+%\"")));
        }
        try (StandIn s = fought("holograms: {enabled: false}\n")) {
            s.exec("wait 60");
            assertTrue(s.output().stream().noneMatch(l -> l.startsWith("[to Staff] packet: text")));
        }
    }
}

package italy.mlsac.net.nametag;

import static org.junit.jupiter.api.Assertions.assertTrue;

import italy.mlsac.net.StandIn;
import java.time.Duration;
import org.junit.jupiter.api.Test;

class NametagTest {

    private static final Duration TEN = Duration.ofSeconds(10);

    /** A and B fight while C (no staff) watches; Staff joins after the fight. */
    private static StandIn fought(String yaml) {
        StandIn s = new StandIn("_schema-version: 1\n" + yaml);
        s.awaitOutput("[Backend] Connected", TEN);
        s.exec("join C");
        s.exec("join A");
        s.exec("join B");
        s.exec("fight A B 60 snap");
        s.exec("join Staff op");
        return s;
    }

    @Test
    void staffSeeRecentScoresAboveTheSuspect() {
        try (StandIn s = fought("")) {
            s.awaitOutput("[to Staff] packet: spawn #", TEN);
            String line = s.awaitOutput("[to Staff] packet: text #", TEN);
            assertTrue(line.matches(".*\"AVG: \\d+% \\| ([FP]\\d+% ?)+\""), line);
            assertTrue(s.output().stream().noneMatch(l -> l.startsWith("[to C] packet:")));
        }
    }

    @Test
    void ownTagHistoryLimitAndSwitchOff() {
        try (StandIn s = fought("holograms: {show-self: true, show-empty: true, history-limit: 2}\n")) {
            s.awaitOutput("[to Staff] packet: text #", TEN);
            s.exec("wait 40");
            assertTrue(s.output().stream().anyMatch(l -> l.matches("\\[to Staff] packet: text #\\d+ \"no average / no history yet\"")));
            assertTrue(s.output().stream().anyMatch(l -> l.matches("\\[to Staff] packet: text #\\d+ \"AVG: \\d+% \\| [FP]\\d+% [FP]\\d+%\"")));
        }
        try (StandIn s = fought("holograms: {enabled: false}\n")) {
            s.exec("wait 60");
            assertTrue(s.output().stream().noneMatch(l -> l.startsWith("[to Staff] packet:")));
        }
    }
}

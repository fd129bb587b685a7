package italy.mlsac.net.backend.notice;

import italy.mlsac.net.StandIn;
import italy.mlsac.net.backend.PeerServer;
import java.time.Duration;
import org.junit.jupiter.api.Test;

class InterServerTest {
    private static final Duration WAIT = Duration.ofSeconds(10);

    @Test
    void anotherServersAlertReachesStaffAsACrossServerLine() {
        try (StandIn server = new StandIn("_schema-version: 1\nserver-identity: {name: survival, interserver: {enabled: true}}\n")) {
            server.exec("join Alice op");
            server.awaitOutput("[Backend] Connected to", WAIT);
            new PeerServer("hub").init(StandIn.KEY).alert(StandIn.KEY, "Mallory", "pro", 0.97, 3);
            server.awaitOutput("[to Alice] [MLSAC] [hub] Mallory Pro 97% | VL 3 | alert", WAIT);
        }
    }

    @Test
    void aSharedDefaultNameIsReportedToConsoleAndStaff() {
        try (StandIn server = new StandIn("_schema-version: 1\nserver-identity: {interserver: {enabled: true}}\n")) {
            server.exec("join Alice op");
            server.awaitOutput("[Backend] Connected to", WAIT);
            new PeerServer("default").init(StandIn.KEY);
            server.awaitOutput("[Backend] Another server on this network also calls itself 'default'", WAIT);
            server.awaitOutput("[to Alice] ! Another server on this network also calls itself 'default'", WAIT);
        }
    }
}

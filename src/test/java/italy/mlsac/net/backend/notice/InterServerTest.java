/*
 * Runs a StandIn server with inter-server notices switched on, injects a message from a named peer
 * server, and checks the console and staff chat lines that result. Each test waits for the backend
 * connection before it injects the peer line.
 */
package italy.mlsac.net.backend.notice;

import italy.mlsac.net.StandIn;
import java.time.Duration;
import org.junit.jupiter.api.Test;

class InterServerTest {
    private static final Duration WAIT = Duration.ofSeconds(10);

    @Test
    void anotherServersAlertReachesStaffAsACrossServerLine() {
        // The identity names this server survival, so a peer called hub counts as another server.
        // Its alert reaches the op with the peer name in brackets, and the score 0.97 is shown as
        // 97%.
        try (StandIn server = new StandIn("_schema-version: 1\nserver-identity: {name: survival, interserver: {enabled: true}}\n")) {
            server.exec("join Alice op");
            server.awaitOutput("[Backend] Connected to", WAIT);
            server.exec("peer hub alert Mallory 0.97");
            server.awaitOutput("[to Alice] [MLSAC] [hub] Mallory Pro 97% | VL 0 | alert", WAIT);
        }
    }

    @Test
    void aSharedDefaultNameIsReportedToConsoleAndStaff() {
        // No name is set here, so this server goes by default. A peer using that same name is
        // reported as a clash on the console and to staff instead of being relayed.
        try (StandIn server = new StandIn("_schema-version: 1\nserver-identity: {interserver: {enabled: true}}\n")) {
            server.exec("join Alice op");
            server.awaitOutput("[Backend] Connected to", WAIT);
            server.exec("peer default alert Mallory 0.97");
            server.awaitOutput("[Backend] Another server on this network also calls itself 'default'", WAIT);
            server.awaitOutput("[to Alice] ! Another server on this network also calls itself 'default'", WAIT);
        }
    }
}

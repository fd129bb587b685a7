package italy.mlsac.net.backend;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import italy.mlsac.net.StandIn;
import java.time.Duration;
import java.util.List;
import org.junit.jupiter.api.Test;

class BackendSessionTest {
    /**
     * The upper bound for awaitOutput, which keeps ticking the console until a matching line
     * appears.
     */
    private static final Duration WAIT = Duration.ofSeconds(15);

    @Test
    void opensTheSessionAndOpensANewOneWhenTheBackendForgetsIt() {
        try (StandIn server = new StandIn("_schema-version: 1\n")) {
            server.awaitOutput("[Backend] Connected to", WAIT);
            server.exec("backend stop");
            server.exec("backend start");
            server.exec("join Alice op");
            server.exec("join Bob");
            // The next window is answered 409 SESSION_UNKNOWN.
            server.exec("fight Bob Alice 60 snap");
            server.awaitOutput("[Backend] Reconnected to", WAIT);
        }
    }

    @Test
    void reconnectsAfterTheConnectionIsLost() {
        try (StandIn server = new StandIn("_schema-version: 1\n")) {
            server.awaitOutput("[Backend] Connected to", WAIT);
            server.exec("backend stop");
            // Waits for the lost-connection report before restarting the backend, so the later
            // message comes from the reconnect path, not from the first connect.
            server.awaitOutput("Connection lost: 3 consecutive network failures", WAIT);
            server.exec("backend start");
            server.awaitOutput("[Backend] Reconnected to", WAIT);
        }
    }

    @Test
    void aRefusedKeyIsReported() {
        try (StandIn server = new StandIn("_schema-version: 1\ndetection: {api-key: not-the-key}\n")) {
            server.awaitOutput("The backend refused the API key (HTTP 401)", WAIT);
        }
    }

    @Test
    void withoutAKeyItWarnsAndOpensNoSession() {
        try (StandIn server = new StandIn("_schema-version: 1\ndetection: {api-key: your-api-key}\nremote-config: {preset: strict}\n")) {
            // With a zero bound, the warning must already be among the lines printed at startup.
            server.awaitOutput("API key is not configured", Duration.ZERO);
            server.exec("wait 100");
            // status shows placeholders and the preset waiting for a session
            assertEquals(List.of("[console] MLSAC status", "[console] Backend: not started", "[console] API: N/A",
                    "[console] Preset: strict (not applied)"), server.exec("mlsac status").subList(0, 4));
            // These lines follow the first four of the status output, and awaitOutput searches the
            // lines printed since that exec.
            server.awaitOutput("[console] Detections today: -", WAIT);
            server.awaitOutput("[console] Latency: -", WAIT);
            // No line anywhere in the run may show that a session was opened.
            assertTrue(server.output().stream().noneMatch(line -> line.startsWith("[backend] session")));
        }
    }
}

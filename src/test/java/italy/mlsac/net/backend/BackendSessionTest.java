package italy.mlsac.net.backend;

import static org.junit.jupiter.api.Assertions.assertTrue;

import italy.mlsac.net.StandIn;
import java.lang.reflect.Field;
import java.time.Duration;
import org.junit.jupiter.api.Test;
import standin.backend.BackendStandIn;

class BackendSessionTest {
    private static final Duration WAIT = Duration.ofSeconds(15);

    @Test
    void opensTheSessionAndOpensANewOneWhenTheBackendForgetsIt() throws Exception {
        try (StandIn server = new StandIn("_schema-version: 1\n")) {
            server.awaitOutput("[Backend] Connected to", WAIT);
            backend(server, true);
            server.exec("join Alice op");
            server.exec("join Bob");
            // The next window is answered 409 SESSION_UNKNOWN.
            server.exec("fight Bob Alice 60 snap");
            server.awaitOutput("[Backend] Reconnected to", WAIT);
        }
    }

    @Test
    void reconnectsAfterTheConnectionIsLost() throws Exception {
        try (StandIn server = new StandIn("_schema-version: 1\n")) {
            server.awaitOutput("[Backend] Connected to", WAIT);
            backend(server, false);
            server.awaitOutput("Connection lost: 3 consecutive network failures", WAIT);
            backend(server, true);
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
        try (StandIn server = new StandIn("_schema-version: 1\ndetection: {api-key: your-api-key}\n")) {
            server.awaitOutput("API key is not configured", Duration.ZERO);
            server.exec("wait 100");
            assertTrue(server.exec("mlsac status").contains("[console] Backend: not started"));
            assertTrue(server.output().stream().noneMatch(line -> line.contains("session s1 opened")));
        }
    }

    /** Stops the backend stand-in and, when asked, starts a fresh one (no sessions) on the same port. */
    private static void backend(StandIn server, boolean fresh) throws ReflectiveOperationException {
        Field field = StandIn.class.getDeclaredField("backend");
        field.setAccessible(true);
        BackendStandIn old = (BackendStandIn) field.get(server);
        old.stop();
        if (fresh) field.set(server, BackendStandIn.start(old.port(), StandIn.KEY, null));
    }
}

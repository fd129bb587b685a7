/*
 * Checks that a newer release, reported to the backend by another server on the network, is logged
 * once the watcher's next check runs and is announced to an op when he joins.
 */
package italy.mlsac.net.update;

import italy.mlsac.net.StandIn;
import java.time.Duration;
import org.junit.jupiter.api.Test;

class ReleaseWatcherTest {

    @Test
    void aNewerReleaseIsLoggedAndShownToStaffOnJoin() {
        try (StandIn server = new StandIn("_schema-version: 1\n")) {
            server.awaitOutput("[Backend] Connected to", Duration.ofSeconds(10));
            // A newer build on the network asks too, so the backend now knows release 9.9.9.
            server.exec("peer hub version 9.9.9");
            // Advancing exactly CADENCE_TICKS ticks lets the watcher run its next check and learn
            // about 9.9.9 from the backend.
            server.ticks((int) ReleaseWatcher.CADENCE_TICKS);
            server.awaitOutput("[Updater] MLSAC 9.9.9 is available", Duration.ofSeconds(10));
            server.exec("join Alice op");
            server.awaitOutput("[to Alice] A NEW MLSAC UPDATE IS AVAILABLE: 9.9.9", Duration.ofSeconds(5));
        }
    }
}

/*
 * Starts a StandIn server with no config and waits for it to be enabled and for the backend to
 * connect. It then closes the server and checks the written config.yml for the schema and API key,
 * and the output for the closing line and for the absence of any error text.
 */
package italy.mlsac.net.bootstrap;

import static org.junit.jupiter.api.Assertions.assertTrue;

import italy.mlsac.net.StandIn;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import org.junit.jupiter.api.Test;

class StartTest {

    @Test
    void enablesFromTheBundledConfigAndDisablesCleanly() throws Exception {
        StandIn server = new StandIn();
        String config;
        // Using try on the existing variable closes the server at the end of the block, so the
        // output read afterward includes the shutdown lines.
        try (server) {
            server.awaitOutput("[MLSAC] MLSAC 1.0.0 enabled in", Duration.ZERO);
            server.awaitOutput("[Backend] Connected", Duration.ofSeconds(10));
            config = Files.readString(server.folder().resolve("config.yml"));
        }
        assertTrue(config.contains("_schema-version: 1") && config.contains("api-key: " + StandIn.KEY), config);
        List<String> out = server.output();
        assertTrue(out.contains("[MLSAC] Closing the backend connection"), String.join("\n", out));
        assertTrue(out.stream().noneMatch(l -> l.contains("SEVERE") || l.contains("Error") || l.contains("failed")
                || l.contains("Exception")), String.join("\n", out));
    }
}

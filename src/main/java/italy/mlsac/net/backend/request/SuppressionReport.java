/*
 * Holds the data for a suppression request body; the trigger enum supplies the wire name sent
 * under trigger.
 */
package italy.mlsac.net.backend.request;

import java.util.List;
import java.util.UUID;

public record SuppressionReport(
        UUID player,
        String playerNick,
        double probability,
        double buffer,
        Trigger trigger,
        int level,
        List<String> actions) {

    public SuppressionReport {
        // Copied into an unmodifiable list; List.copyOf rejects a null list or a null element.
        actions = List.copyOf(actions);
    }

    public enum Trigger {
        BUFFER("buffer"),
        STAGE("stage");

        private final String wireName;

        Trigger(String wireName) {
            this.wireName = wireName;
        }

        public String wireName() {
            return wireName;
        }
    }
}

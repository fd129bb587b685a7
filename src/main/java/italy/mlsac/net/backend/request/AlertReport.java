/*
 * Holds the player and model scores sent in an alert request body.
 */
package italy.mlsac.net.backend.request;

import java.util.UUID;

public record AlertReport(
        UUID player,
        String playerNick,
        String model,
        double probability,
        double buffer) {
}

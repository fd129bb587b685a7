/*
 * Holds the data for a punish request body: player, scores, offence level, the action taken, the
 * command run and the model name.
 */
package italy.mlsac.net.backend.request;

import java.util.UUID;

public record PunishReport(
        UUID player,
        String playerNick,
        double probability,
        double buffer,
        int offenceLevel,
        String action,
        String command,
        String model) {

    public static final String UNKNOWN_MODEL = "unknown";

    /**
     * Sets model to UNKNOWN_MODEL for callers that have none.
     */
    public PunishReport(UUID player, String playerNick, double probability, double buffer,
                        int offenceLevel, String action, String command) {
        this(player, playerNick, probability, buffer, offenceLevel, action, command, UNKNOWN_MODEL);
    }
}

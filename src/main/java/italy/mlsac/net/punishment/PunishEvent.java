package italy.mlsac.net.punishment;

import java.util.UUID;

/**
 * One confirmed punishment, ready to report to the Detection dashboard.
 */
public record PunishEvent(
        UUID player,
        String playerNick,
        double probability,
        double buffer,
        int offenceLevel,
        String action,
        String command) {

    /** Default model attribution for the ladder. */
    public static final String MODEL = "unknown";
}

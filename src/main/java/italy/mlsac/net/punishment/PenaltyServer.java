package italy.mlsac.net.punishment;

import java.util.UUID;

/**
 * Server-side control seam.
 */
public interface PenaltyServer {

    /** Runs a command through the console next tick. */
    void dispatchConsoleNextTick(String command);

    /** Whether the player is still online. */
    boolean online(UUID player);

    /** Kicks the player next tick with a plain-text reason. */
    void kickNextTick(UUID player, String reason);

    /** Reports a confirmed punishment to the Detection dashboard, best-effort. */
    void punishReport(PunishEvent event);

    /** As {@link #punishReport(PunishEvent)}, but under an explicit model name. */
    default void punishReport(PunishEvent event, String model) {
        // The default drops the model name, so an implementation must override this to report
        // under it.
        punishReport(event);
    }

    /**
     * Records that a command was handed to the server. Default no-op.
     */
    default void handedOver(String configuredCommand) {}
}

package italy.mlsac.net.pipeline.server;

import org.bukkit.entity.Player;

/**
 * Reads a player's ping. Which getter exists depends on the running server, so the capability is probed rather
 * than assumed; where none exists every read is {@link #ABSENT}.
 */
@FunctionalInterface
public interface PingReading {

    /**
     * -1 is never a real round trip, so callers can tell an unreadable ping from a ping of 0.
     */
    int ABSENT = -1;

    /** Latency this server can never read. */
    PingReading NONE = player -> ABSENT;

    /** Milliseconds of ping, or {@link #ABSENT}. */
    int millis(Player player);

    /** What the running server lets this plugin read, decided once from what its classes declare. */
    static PingReading forRunningServer() {
        // The direct getter is preferred; the Spigot getter is tried only where Player does not
        // declare one.
        if (MethodPresence.declares(Player.class, "getPing")) {
            return new PlayerPing();
        }
        if (MethodPresence.declares(Player.Spigot.class, "getPing")) {
            return new SpigotPing();
        }
        return NONE;
    }
}

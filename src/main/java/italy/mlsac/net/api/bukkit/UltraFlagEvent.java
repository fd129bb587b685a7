/*
 * Asynchronous Bukkit event naming one player by UUID and name, both required non-null, with the
 * static handler list Bukkit uses for registration.
 */
package italy.mlsac.net.api.bukkit;

import java.util.Objects;
import java.util.UUID;

import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Fires when a player is flagged at the "ultra" level.
 */
public final class UltraFlagEvent extends Event {

    private static final HandlerList HANDLERS = new HandlerList();

    private final UUID playerId;
    private final String playerName;

    public UltraFlagEvent(UUID playerId, String playerName) {
        // True marks the event asynchronous, so it must be fired off the main thread.
        super(true);
        this.playerId = Objects.requireNonNull(playerId, "playerId");
        this.playerName = Objects.requireNonNull(playerName, "playerName");
    }

    public UUID getPlayerId() {
        return playerId;
    }

    public String getPlayerName() {
        return playerName;
    }

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }
}

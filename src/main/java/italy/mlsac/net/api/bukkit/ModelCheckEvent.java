/*
 * Asynchronous Bukkit event carrying one model check result for a player: the model, its
 * probability, the buffer value and whether the player was flagged. The constructor validates its
 * inputs before storing them. Every instance shares the static handler list that Bukkit looks up
 * through getHandlerList.
 */
package italy.mlsac.net.api.bukkit;

import italy.mlsac.net.api.ModelChoice;

import java.util.EnumSet;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public final class ModelCheckEvent extends Event {

    private static final HandlerList HANDLERS = new HandlerList();

    // Only Pro and Mini check results are reported through this event.
    private static final Set<ModelChoice> REPORTED_MODELS = EnumSet.of(ModelChoice.PRO, ModelChoice.MINI);

    private final UUID playerId;
    private final String playerName;
    private final ModelChoice model;
    private final double probability;
    private final double buffer;
    private final boolean flagged;

    public ModelCheckEvent(UUID playerId, String playerName, ModelChoice model, double probability,
                           double buffer, boolean flagged) {
        // Passing true marks the event as asynchronous, so Bukkit requires it to be fired off the
        // server's main thread.
        super(true);
        // This check runs before any null check, and EnumSet.contains returns false for null. A
        // null model therefore raises IllegalArgumentException ending in "null" rather than a
        // NullPointerException, and so does any model other than PRO or MINI.
        if (!REPORTED_MODELS.contains(model)) throw new IllegalArgumentException(
                "Check results are reported for Pro and Mini only, not " + model);
        this.playerId = Objects.requireNonNull(playerId, "playerId");
        this.playerName = Objects.requireNonNull(playerName, "playerName");
        this.model = model;
        this.probability = probability;
        this.buffer = buffer;
        this.flagged = flagged;
    }

    public UUID getPlayerId() {
        return playerId;
    }

    public String getPlayerName() {
        return playerName;
    }

    public ModelChoice getModel() {
        return model;
    }

    public double getProbability() {
        return probability;
    }

    public double getBuffer() {
        return buffer;
    }

    public boolean isFlagged() {
        return flagged;
    }

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    /**
     * Bukkit finds listeners through this static method, so it must return the same list as
     * getHandlers.
     */
    public static HandlerList getHandlerList() {
        return HANDLERS;
    }
}

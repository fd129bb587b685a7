/*
 * Asynchronous Bukkit event carrying a player's previous and current model selection. Both
 * selections must be non-null, and the player is read from the current selection.
 */
package italy.mlsac.net.api.bukkit;

import italy.mlsac.net.api.ModelSelection;

import java.util.Objects;
import java.util.UUID;

import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Fires when a player's model selection changes, carrying both the previous and the current selection.
 */
public final class PlayerModelChangeEvent extends Event {

    private static final HandlerList HANDLERS = new HandlerList();

    private final ModelSelection previous;
    private final ModelSelection current;

    public PlayerModelChangeEvent(ModelSelection previous, ModelSelection current) {
        // True makes the event asynchronous, so it must be fired off the main thread.
        super(true);
        this.previous = Objects.requireNonNull(previous, "previous");
        this.current = Objects.requireNonNull(current, "current");
    }

    /**
     * Only the current selection is consulted; the previous selection's player is never compared
     * with it.
     */
    public UUID getPlayerId() {
        return current.player();
    }

    public ModelSelection getPrevious() {
        return previous;
    }

    public ModelSelection getCurrent() {
        return current;
    }

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }
}

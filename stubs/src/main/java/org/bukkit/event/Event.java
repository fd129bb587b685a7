// Stand-in for the Bukkit API type org.bukkit.event.Event (host program not available here). Handlers are kept by the
// PluginManager and matched by event class, so getHandlers() is not abstract here.
package org.bukkit.event;

public abstract class Event {
    private static final HandlerList SHARED = new HandlerList();
    private final boolean async;

    public Event() { this(false); }
    public Event(boolean isAsync) { this.async = isAsync; }

    public String getEventName() { return getClass().getSimpleName(); }
    public HandlerList getHandlers() { return SHARED; }
}

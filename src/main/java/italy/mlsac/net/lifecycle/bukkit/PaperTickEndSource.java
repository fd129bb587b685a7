/*
 * Counts finished Paper server ticks and publishes each count as a ServerTick on the event bus.
 * start resets the counter and registers this listener with Bukkit, so numbering restarts after
 * each start. stop unregisters it, and no ticks are published after that.
 */
package italy.mlsac.net.lifecycle.bukkit;

import com.destroystokyo.paper.event.server.ServerTickEndEvent;

import italy.mlsac.net.bus.EventBus;
import italy.mlsac.net.lifecycle.ServerTick;
import italy.mlsac.net.lifecycle.TickSource;

import org.bukkit.Bukkit;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.plugin.Plugin;

/** Publishes a numbered ServerTick at the end of every Paper server tick. */
public final class PaperTickEndSource implements TickSource, Listener {

    private final Plugin plugin;
    private final EventBus bus;
    private long tick;

    public PaperTickEndSource(Plugin plugin, EventBus bus) {
        this.plugin = plugin;
        this.bus = bus;
    }

    @Override
    public void start() {
        tick = 0L;
        Bukkit.getPluginManager().registerEvents(this, plugin);
    }

    @Override
    public void stop() {
        HandlerList.unregisterAll(this);
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void tickFinished(ServerTickEndEvent event) {
        // The pre-increment makes the first published tick 1, not 0.
        bus.publish(new ServerTick(++tick));
    }
}

/*
 * Forwards two player events to an InternalBukkitListener that it creates itself. The
 * spawn-location event calls onPreJoin and the join event calls onPostJoin, so the pre-join step
 * runs before the join event. Both handlers use the lowest priority, which Bukkit calls before
 * other priorities.
 */
package italy.mlsac.net.libs.packetevents.impl.bukkit;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.Plugin;
import org.jetbrains.annotations.ApiStatus;
import org.jspecify.annotations.NullMarked;
import org.spigotmc.event.player.PlayerSpawnLocationEvent;

@NullMarked
@ApiStatus.Internal
public class InternalPaperListener implements Listener { // Paper
    /**
     * Created once in the constructor and owned by this listener; both handlers share it.
     */
    private final InternalBukkitListener delegate;

    public InternalPaperListener(Plugin plugin) {
        this.delegate = new InternalBukkitListener(plugin);
    }

    /**
     * Calls onPreJoin(Player player) before the player joins.
     *
     * @param event The event carrying the player
     */
    @EventHandler(priority = EventPriority.LOWEST)
    public void onSpawnLocation(PlayerSpawnLocationEvent event) {
        this.delegate.onPreJoin(event.getPlayer());
    }

    @EventHandler(priority = EventPriority.LOWEST)
    public void onJoin(PlayerJoinEvent event) {
        this.delegate.onPostJoin(event.getPlayer());
    }
}

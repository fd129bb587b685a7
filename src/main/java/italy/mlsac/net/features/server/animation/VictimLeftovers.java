package italy.mlsac.net.features.server.animation;

import italy.mlsac.net.features.server.EventBinding;
import italy.mlsac.net.features.server.OwningThread;
import italy.mlsac.net.features.server.catalog.PotionKinds;
import italy.mlsac.net.schedule.TaskTiming;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventPriority;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;

/** Tracks the freeze and invisibility still applied to victims so they can be lifted. */
public final class VictimLeftovers implements EventBinding {

    /**
     * Concurrent sets, since marking and releasing may come from threads other than the victim's.
     */
    private final Set<UUID> frozen = ConcurrentHashMap.newKeySet();
    private final Set<UUID> hidden = ConcurrentHashMap.newKeySet();
    private final VictimFreeze freezes;
    private final PotionKinds potions;
    private final OwningThread threads;

    public VictimLeftovers(VictimFreeze freezes, PotionKinds potions, OwningThread threads) {
        this.freezes = freezes;
        this.potions = potions;
        this.threads = threads;
    }

    /**
     * Remembers that the motion lock is applied and must come off.
     *
     * @param player the victim
     */
    public void frozen(UUID player) {
        frozen.add(player);
    }

    /**
     * Remembers that invisibility is applied to this victim.
     *
     * @param player the victim
     */
    public void hidden(UUID player) {
        hidden.add(player);
    }

    /** True when a freeze or invisibility is still outstanding. */
    public boolean holdsSomething(UUID player) {
        return frozen.contains(player) || hidden.contains(player);
    }

    /**
     * Lifts everything this victim still holds, on the victim's own thread.
     *
     * @param player the victim
     */
    public void release(UUID player) {
        if (!holdsSomething(player)) {
            // Nothing was applied: no task need take the victim's thread for it.
            return;
        }
        // An offline victim keeps its entries, so the join handler can lift them later.
        Player found = Bukkit.getPlayer(player);
        if (found == null) {
            return;
        }
        // Runs at once when already on the victim's thread, otherwise it is handed to that thread.
        if (threads.owns(found)) {
            clean(found);
        } else {
            threads.withPlayer(player, this::clean);
        }
    }

    /**
     * Lifts the leftovers, callable directly on the victim's own thread.
     *
     * @param player whose motion and visibility come back
     */
    void clean(Player player) {
        UUID id = player.getUniqueId();
        // Each mark is removed before its lift and lifts only if it was set, so a second clean
        // does nothing.
        if (frozen.remove(id)) {
            freezes.lift(player);
        }
        if (hidden.remove(id)) {
            potions.find("INVISIBILITY").ifPresent(player::removePotionEffect);
        }
    }

    /**
     * Cleans up leftovers of a player who was not online when they were released,
     * one tick after they join again.
     */
    @Override
    public void bindTo(Plugin plugin, PluginManager events) {
        events.registerEvent(PlayerJoinEvent.class, this, EventPriority.MONITOR, (listener, event) -> {
            if (event instanceof PlayerJoinEvent join
                    && holdsSomething(join.getPlayer().getUniqueId())) {
                // Waits one tick after the join and runs on the joined player's thread.
                threads.laterWithPlayer(join.getPlayer().getUniqueId(), TaskTiming.after(1L), this::clean);
            }
        }, plugin);
    }
}

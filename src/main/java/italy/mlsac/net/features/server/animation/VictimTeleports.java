package italy.mlsac.net.features.server.animation;

import italy.mlsac.net.banimation.AnimationDirector;
import italy.mlsac.net.features.server.EventBinding;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.LongSupplier;

import org.bukkit.event.EventPriority;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;

/**
 * Cancels teleports of an animating victim, except the ones marked as our own.
 */
public final class VictimTeleports implements EventBinding {

    /**
     * How long after our own mark a teleport is still taken to be ours.
     */
    static final long OWN_MOVE_GRACE_MILLIS = 1500;

    /**
     * Per player, the time in clock millis until which teleports are accepted as our own.
     */
    private final Map<UUID, Long> ownUntil = new ConcurrentHashMap<>();
    private final LongSupplier clock;
    /**
     * Volatile because the director may be attached after the listener is bound and read from the
     * event thread.
     */
    private volatile AnimationDirector animations;

    public VictimTeleports() {
        this(System::currentTimeMillis);
    }

    VictimTeleports(LongSupplier clock) {
        this.clock = clock;
    }

    /**
     * Vouches for a teleport about to be issued for the player.
     *
     * @param player the victim
     */
    public void markOwnMove(UUID player) {
        // Marked at 10000, teleports are allowed up to and including 11500. The entry is not used
        // up, so several teleports fit in one window.
        ownUntil.put(player, clock.getAsLong() + OWN_MOVE_GRACE_MILLIS);
    }

    /**
     * Forgets the grace entry of the player.
     *
     * @param player the departing player
     */
    public void forget(UUID player) {
        ownUntil.remove(player);
    }

    /**
     * Attaches the running animations whose victims this answers for.
     *
     * @param director the animations to ask
     * @return this
     */
    public VictimTeleports watching(AnimationDirector director) {
        this.animations = director;
        return this;
    }

    @Override
    public void bindTo(Plugin plugin, PluginManager events) {
        // At HIGHEST the cancel comes after lower-priority listeners, overriding any un-cancel of
        // theirs.
        events.registerEvent(PlayerTeleportEvent.class, this, EventPriority.HIGHEST, (listener, event) -> {
            if (event instanceof PlayerTeleportEvent teleport
                    && refuses(teleport.getPlayer().getUniqueId())) {
                teleport.setCancelled(true);
            }
        }, plugin);
    }

    boolean refuses(UUID player) {
        AnimationDirector director = animations;
        // Without an attached director nothing is refused.
        if (director == null || !director.anyAnimating() || !director.holds(player)) {
            // Players not held by an animation keep no entry behind.
            ownUntil.remove(player);
            return false;
        }
        Long until = ownUntil.get(player);
        // No mark, or a mark already past, means refused; a teleport exactly at the expiry time
        // still passes.
        return until == null || until < clock.getAsLong();
    }
}

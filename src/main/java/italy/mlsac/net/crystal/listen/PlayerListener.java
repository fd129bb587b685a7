/*
 * Turns Bukkit player lifecycle events into calls on the crystal session manager, the sighting
 * store and the rotation listener. Join only writes a marker. Quit and kick share one teardown
 * that writes a marker and then drops the player's sightings, placement state and session data.
 * Death, respawn and world change each report a discontinuity before writing their marker. Every
 * handler runs at MONITOR priority, after other plugins have acted on the event.
 */
package italy.mlsac.net.crystal.listen;

import italy.mlsac.net.crystal.live.CrystalSightings;
import italy.mlsac.net.crystal.session.CrystalSessions;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerChangedWorldEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerKickEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerRespawnEvent;

public class PlayerListener implements Listener {

    private final CrystalSessions sessionManager;
    private final CrystalSightings crystals;
    private final RotationListener rotationListener;

    public PlayerListener(CrystalSessions sessionManager, CrystalSightings crystals,
                          RotationListener rotationListener) {
        this.sessionManager = sessionManager;
        this.crystals = crystals;
        this.rotationListener = rotationListener;
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onPlayerJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        sessionManager.systemMarker(player, "join");
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onPlayerQuit(PlayerQuitEvent event) {
        handlePlayerLeave(event.getPlayer());
    }

    /**
     * Bukkit also fires a quit event once a kick goes through, so handlePlayerLeave can run twice
     * for one departure; ignoreCancelled keeps a kick that another plugin cancelled from tearing
     * down a player who stays online.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onPlayerKick(PlayerKickEvent event) {
        handlePlayerLeave(event.getPlayer());
    }

    /**
     * The quit marker is written first, and sessionManager.handlePlayerQuit runs last, after the
     * sightings and rotation state keyed by the same UUID are removed.
     */
    private void handlePlayerLeave(Player player) {
        sessionManager.systemMarker(player, "quit");
        crystals.forget(player.getUniqueId());
        rotationListener.handlePlayerQuit(player);
        sessionManager.handlePlayerQuit(player.getUniqueId());
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onPlayerDeath(PlayerDeathEvent event) {
        // The discontinuity is reported before the death marker; respawn and world change below
        // use the same order.
        sessionManager.onDiscontinuity(event.getEntity());
        sessionManager.systemMarker(event.getEntity(), "death");
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onPlayerRespawn(PlayerRespawnEvent event) {
        sessionManager.onDiscontinuity(event.getPlayer());
        sessionManager.systemMarker(event.getPlayer(), "respawn");
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onPlayerChangedWorld(PlayerChangedWorldEvent event) {
        sessionManager.onDiscontinuity(event.getPlayer());
        sessionManager.systemMarker(event.getPlayer(), "world_change");
    }
}

/*
 * Listens to Bukkit player events at MONITOR priority and republishes each as an EventBus event,
 * while keeping the online count and standing cache in step with joins and quits. Nothing is
 * observed until start registers the listener, and stop unregisters it. A kick only records the
 * player's id; the later quit removes that id and passes whether it was present into PlayerLeft,
 * which is how kicks are told apart from ordinary quits. The kicked set is a concurrent key set.
 */
package italy.mlsac.net.player.bukkit;

import italy.mlsac.net.bus.EventBus;
import italy.mlsac.net.player.OnlinePlayerCount;
import italy.mlsac.net.player.PlayerChangedWorld;
import italy.mlsac.net.player.PlayerDied;
import italy.mlsac.net.player.PlayerJoined;
import italy.mlsac.net.player.PlayerLeft;
import italy.mlsac.net.player.PlayerRespawned;
import italy.mlsac.net.player.PlayerTeleported;
import italy.mlsac.net.player.StandingCache;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerChangedWorldEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerKickEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.plugin.Plugin;

/**
 * Republishes the server's player lifecycle as Network events and keeps {@link OnlinePlayerCount}
 * and {@link StandingCache} maintained.
 *
 * <p>It registers at {@link EventPriority#MONITOR} so it sees the event completely resolved,
 * including cancellations, and never changes the outcome.</p>
 */
public final class BukkitPlayerEventBridge implements Listener {

	private final Plugin plugin;
	private final EventBus bus;
	private final OnlinePlayerCount online;
	private final StandingCache standings;
	/**
	 * Ids of players whose kick went through, each held until that player's quit is handled.
	 */
	private final Set<UUID> kicked = ConcurrentHashMap.newKeySet();

	public BukkitPlayerEventBridge(Plugin plugin, EventBus bus, OnlinePlayerCount online,
			StandingCache standings) {
		this.plugin = plugin;
		this.bus = bus;
		this.online = online;
		this.standings = standings;
	}

	/**
	 * Starts observing the server.
	 */
	public void start() {
		Bukkit.getPluginManager().registerEvents(this, plugin);
	}

	/**
	 * Stops observing the server.
	 */
	public void stop() {
		HandlerList.unregisterAll(this);
	}

	@EventHandler(priority = EventPriority.MONITOR)
	public void onJoin(PlayerJoinEvent event) {
		Player player = event.getPlayer();
		online.joined(player.getUniqueId());
		// The standing is refreshed before PlayerJoined is published, and on quit it is forgotten
		// only after PlayerLeft, so the cache entry exists across both publications.
		standings.refresh(new BukkitPlayerView(player));
		bus.publish(new PlayerJoined(player.getUniqueId(), player.getName()));
	}

	/**
	 * Because of ignoreCancelled, a kick cancelled by another listener is never recorded, and the
	 * player's later quit is not reported as a kick.
	 */
	@EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
	public void onKick(PlayerKickEvent event) {
		kicked.add(event.getPlayer().getUniqueId());
	}

	@EventHandler(priority = EventPriority.MONITOR)
	public void quitSeen(PlayerQuitEvent event) {
		Player player = event.getPlayer();
		UUID id = player.getUniqueId();
		online.left(id);
		// remove returns true only if a kick was recorded: a kick followed by a quit gives true
		// and clears the entry, while a plain quit gives false.
		bus.publish(new PlayerLeft(id, player.getName(), kicked.remove(id)));
		standings.forget(id);
	}

	@EventHandler(priority = EventPriority.MONITOR)
	public void deathSeen(PlayerDeathEvent event) {
		bus.publish(new PlayerDied(event.getEntity().getUniqueId()));
	}

	@EventHandler(priority = EventPriority.MONITOR)
	public void respawnSeen(PlayerRespawnEvent event) {
		bus.publish(new PlayerRespawned(event.getPlayer().getUniqueId()));
	}

	@EventHandler(priority = EventPriority.MONITOR)
	public void worldChangeSeen(PlayerChangedWorldEvent event) {
		Player player = event.getPlayer();
		// This event fires after the move, so getWorld here is the destination world.
		bus.publish(new PlayerChangedWorld(player.getUniqueId(), player.getWorld().getUID()));
	}

	/**
	 * Cancelled teleports are skipped, and the cause is sent as its enum constant's name.
	 */
	@EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
	public void teleportSeen(PlayerTeleportEvent event) {
		bus.publish(
				new PlayerTeleported(event.getPlayer().getUniqueId(), event.getCause().name()));
	}
}

package italy.mlsac.net.features.server.nametag;

import italy.mlsac.net.nametag.GameRelease;
import italy.mlsac.net.nametag.NametagDirector;
import italy.mlsac.net.nametag.NametagPorts;
import italy.mlsac.net.nametag.SuspectMode;
import italy.mlsac.net.packet.ClientVersions;

import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Supplier;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerChangedWorldEvent;
import org.bukkit.event.player.PlayerGameModeChangeEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerRespawnEvent;

/**
 * Keeps the director's roster in step with the server's players.
 *
 * <p>Joins register a player with the director, quits release them, respawns and world changes
 * report the player's current entity number, and game-mode changes report the new mode. When a
 * new director appears, everyone already online is seeded into it first.
 */
public final class NametagLifecycle implements Listener {

    /**
     * Read again on every event, so a stopped director is seen as empty and a restarted one as a
     * new instance.
     */
    private final Supplier<Optional<NametagDirector>> directors;

    private final ClientVersions clients;

    private final NametagPorts ports;

    /** The director last adopted, so a stop/start cycle is noticed and re-seeded. */
    private NametagDirector adopted;

    /**
     * @param directors the currently registered director, empty while the feature is off
     * @param clients   client versions, keyed by UUID
     * @param ports     staff checks and what a staff viewer currently sees
     */
    public NametagLifecycle(
            Supplier<Optional<NametagDirector>> directors,
            ClientVersions clients,
            NametagPorts ports
    ) {
        this.directors = directors;
        this.clients = clients;
        this.ports = ports;
    }

    /**
     * Seeds the current director with everyone already online, and re-seeds whenever a different
     * director has taken its place. A director that was already adopted is not seeded twice, so
     * joins are not double-counted; a new director always is.
     */
    public synchronized void adoptCurrent() {
        Optional<NametagDirector> current = this.directors.get();
        // Compared by identity: a restarted director is a new instance and gets seeded, while the
        // one already adopted returns here. An empty supplier changes nothing and leaves the last
        // adoption in place.
        if (current.isEmpty() || current.get() == this.adopted) {
            return;
        }

        NametagDirector director = current.get();

        this.adopted = director;

        // One snapshot of the live player view, so both passes below go over the same players.
        List<Player> online = List.copyOf(Bukkit.getOnlinePlayers());

        for (Player player : online) {
            register(director, player);
        }

        // staff is only marked once every sight exists
        for (Player viewer : online) {
            UUID id = viewer.getUniqueId();

            if (this.ports.staff(id)) {
                // The viewer's current visibility is handed over as it stands. A staff player the
                // director holds no sight for is skipped.
                director.sight(id).ifPresent(sight -> sight.becomeStaff(this.ports.currentlyVisibleTo(id)));
            }
        }
    }

    /**
     * MONITOR runs after handlers at every lower priority.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void joined(PlayerJoinEvent event) {
        Player player = event.getPlayer();

        current().ifPresent(director -> {
            // a player already seeded by adoptCurrent keeps the sight they have
            if (director.sight(player.getUniqueId()).isEmpty()) {
                register(director, player);
            }
        });
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void left(PlayerQuitEvent event) {
        current().ifPresent(director -> director.left(event.getPlayer().getUniqueId()));
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void respawned(PlayerRespawnEvent event) {
        renumber(event.getPlayer());
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void switchedWorld(PlayerChangedWorldEvent event) {
        renumber(event.getPlayer());
    }

    /**
     * A cancelled change is not reported, so the director keeps the old mode.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void changedMode(PlayerGameModeChangeEvent event) {
        // Taken from the event, because the player still reports the old mode while this event
        // runs.
        SuspectMode mode = SuspectMode.fromGameMode(event.getNewGameMode().name());

        current().ifPresent(director -> director.modeChanged(event.getPlayer().getUniqueId(), mode));
    }

    /**
     * Respawns and world changes can give the player a new entity number. The director gets
     * whatever number the player has at this moment.
     */
    private void renumber(Player player) {
        current().ifPresent(director -> director.entityChanged(player.getUniqueId(), player.getEntityId()));
    }

    /** The director of this start, re-adopted first: directors can be cycled behind our back. */
    private Optional<NametagDirector> current() {
        // Every event goes through here, so a director swapped in since the last event is seeded
        // before it hears this one.
        adoptCurrent();

        return this.directors.get();
    }

    private void register(NametagDirector director, Player player) {
        UUID id = player.getUniqueId();

        // Empty when no client version is known for this UUID.
        Optional<GameRelease> client = this.clients.version(id)
                .map(version -> new GameRelease(version.major(), version.minor(), version.patch()));

        director.joined(id, player.getEntityId(), client, SuspectMode.fromGameMode(player.getGameMode().name()));
    }

}

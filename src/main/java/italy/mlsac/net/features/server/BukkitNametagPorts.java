package italy.mlsac.net.features.server;

import italy.mlsac.net.features.live.SuspectRows;
import italy.mlsac.net.features.server.nametag.NametagWire;
import italy.mlsac.net.nametag.NametagPacket;
import italy.mlsac.net.nametag.NametagPorts;
import italy.mlsac.net.nametag.SeedSighting;
import italy.mlsac.net.nametag.TrackingRange;
import italy.mlsac.net.packet.PacketSender;
import italy.mlsac.net.player.PlayerDirectory;
import italy.mlsac.net.player.PlayerView;
import italy.mlsac.net.player.StandingCache;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Supplier;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Player;

/**
 * Feeds nametag rendering with live player positions, suspect history and packet output.
 */
public final class BukkitNametagPorts implements NametagPorts {
  private final SuspectRows rows;
  private final PlayerDirectory players;
  private final PacketSender connections;
  private final NametagWire wire;
  private final Supplier<TrackingRange> range;
  private final StandingCache standings;

  /**
   * @param rows        the live suspect rows.
   * @param players     the viewer resolver for the staff predicate.
   * @param connections connection reachability and network-thread dispatch.
   * @param wire        the packet writer and dispatcher.
   * @param range       the live entity-tracking range.
   * @param standings   the standing cache backing the staff predicate.
   */
  public BukkitNametagPorts(
      SuspectRows rows,
      PlayerDirectory players,
      PacketSender connections,
      NametagWire wire,
      Supplier<TrackingRange> range,
      StandingCache standings) {
    this.rows = rows;
    this.players = players;
    this.connections = connections;
    this.wire = wire;
    this.range = range;
    this.standings = standings;
  }

  @Override
  public Optional<HistoryView> history(UUID suspect) {
    return rows.history(suspect);
  }

  @Override
  public long historyRevision(UUID suspect) {
    return rows.historyRevision(suspect);
  }

  @Override
  public boolean staff(UUID viewer) {
    // All three must hold: a reachable connection, staff standing, and an online view. A viewer
    // missing from any of them is not staff.
    return connections.reachable(viewer)
        && standings.standing(viewer).staff()
        && players.byId(viewer).filter(PlayerView::online).isPresent();
  }

  @Override
  public List<SeedSighting> currentlyVisibleTo(UUID viewer) {
    // Returns an empty list when the viewer is not online on this server.
    Player watcher = Bukkit.getPlayer(viewer);
    if (watcher == null) {
      return List.of();
    }
    // Other players in the viewer's world that the viewer can see and that lie within tracking range.
    World world = watcher.getWorld();
    Location here = watcher.getLocation();
    // The range is read once per call, so every player in one pass is tested against the same
    // range.
    TrackingRange reach = range.get();
    List<SeedSighting> seen = new ArrayList<>();
    for (Player other : world.getPlayers()) {
      // The viewer and players hidden from the viewer are skipped, so no sighting is reported for
      // an entity the client does not show.
      if (other.equals(watcher) || !watcher.canSee(other)) {
        continue;
      }
      Location at = other.getLocation();
      // Only the horizontal offset is tested; height is ignored. For example, another player 30
      // east, 100 up and 40 north passes covers(30, -40).
      if (reach.covers(at.getX() - here.getX(), at.getZ() - here.getZ())) {
        seen.add(new SeedSighting(other.getEntityId(), at.getX(), at.getY(), at.getZ()));
      }
    }
    return seen;
  }

  @Override
  public Optional<SeedSighting> ownPlace(UUID viewer) {
    Player self = Bukkit.getPlayer(viewer);
    if (self == null) {
      return Optional.empty();
    }
    Location at = self.getLocation();
    return Optional.of(new SeedSighting(self.getEntityId(), at.getX(), at.getY(), at.getZ()));
  }

  @Override
  public void onViewerThread(UUID viewer, Runnable task) {
    // Nametag work runs on the connection's network thread, not on the player's region lane.
    connections.onNetworkThread(viewer, task);
  }

  @Override
  public void send(UUID viewer, List<NametagPacket> packets) {
    wire.send(viewer, packets);
  }
}

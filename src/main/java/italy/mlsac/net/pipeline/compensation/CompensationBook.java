/*
 * Registry of compensated viewers keyed by player id, plus the hooks that drive their probes.
 * track builds a viewer from a seed and spawns nearby players in the same world. Tick ends send
 * probes where the backlog allows, and probe bursts are opened and closed on the shared pings.
 * pingWritten and pong pass flushes and answers to a viewer's acknowledgements, and clientTick
 * advances its bodies. track and forget both advance a turn epoch.
 */
package italy.mlsac.net.pipeline.compensation;

import italy.mlsac.net.pipeline.environment.MonotonicClock;
import italy.mlsac.net.pipeline.environment.TransactionPings;
import italy.mlsac.net.pipeline.player.ClientVersion;
import italy.mlsac.net.pipeline.turn.PlayerTurn;
import italy.mlsac.net.pipeline.turn.TurnEpoch;
import italy.mlsac.net.pipeline.turn.TurnPart;

import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class CompensationBook {

  /**
   * 128 squared: seeded players farther than a distance of 128 from the viewer are not spawned.
   */
  private static final double SEED_RANGE_SQUARED = 16384.0;

  private final TransactionPings pings;
  private final MonotonicClock clock;
  private final ConcurrentHashMap<UUID, CompensatedViewer> viewers =
      new ConcurrentHashMap<>();
  private final TurnEpoch epoch;

  public CompensationBook(TransactionPings pings, MonotonicClock clock) {
    this(pings, clock, new TurnEpoch());
  }

  public CompensationBook(TransactionPings pings, MonotonicClock clock,
      TurnEpoch epoch) {
    this.pings = pings;
    this.clock = clock;
    this.epoch = epoch;
  }

  public void track(UUID viewer, ViewSeed seed) {
    // A null seed leaves any existing entry untouched.
    if (seed == null) {
      return;
    }
    Optional<ClientVersion> version =
        ClientVersion.parse(seed.clientVersion());
    // Clients parsed below 1.17.0 are not tracked; an unparseable version is tracked with default
    // quirks.
    if (version.isPresent() && version.get().below(1, 17, 0)) {
      return;
    }
    var tracked = new CompensatedViewer(ClientQuirks.of(version),
        new PingAcknowledgements(viewer, pings, clock));
    List<ViewSeed.SeenPlayer> others =
        seed.others() == null ? List.of() : seed.others();
    for (ViewSeed.SeenPlayer other : others) {
      // Skips the viewer itself, seeds with no world, players in other worlds and players out of
      // range; a NaN distance also fails the negated check and is skipped.
      if (other.player().equals(viewer)
          || seed.world() == null
          || !seed.world().equals(other.world())
          || !(other.position().squaredDistanceTo(seed.position())
          <= SEED_RANGE_SQUARED)) {
        continue;
      }
      tracked.spawn(other.entityNumber(), other.position());
    }
    // Replaces any earlier entry for this viewer in the map with the new viewer object.
    viewers.put(viewer, tracked);
    epoch.advance();
  }

  public void forget(UUID viewer) {
    viewers.remove(viewer);
    epoch.advance();
  }

  public Optional<CompensatedViewer> viewer(UUID viewer) {
    return Optional.ofNullable(viewers.get(viewer));
  }

  public CompensatedViewer viewerOrNull(UUID viewer) {
    return viewers.get(viewer);
  }

  public Iterable<UUID> viewerIds() {
    return viewers.keySet();
  }

  public void endServerTick() {
    for (CompensatedViewer viewer : viewers.values()) {
      probeIfRoom(viewer);
    }
  }

  public void endViewerTick(UUID viewer) {
    CompensatedViewer tracked = viewers.get(viewer);
    if (tracked != null) {
      probeIfRoom(tracked);
    }
  }

  public void endViewerTick(UUID viewer, PlayerTurn turn) {
    // When the turn holds no viewer, the map is consulted and the result is kept in the turn, so
    // later calls can skip the lookup; a null stored there leads to another lookup on the next
    // call.
    CompensatedViewer tracked =
        (CompensatedViewer) turn.part(TurnPart.COMPENSATED_VIEWER);
    if (tracked == null) {
      tracked = viewers.get(viewer);
      turn.keep(TurnPart.COMPENSATED_VIEWER, tracked);
    }
    if (tracked != null) {
      probeIfRoom(tracked);
    }
  }

  public void openProbeBurst() {
    pings.openBurst();
  }

  public void closeProbeBurst() {
    pings.closeBurst();
  }

  /**
   * Sends a probe only while the viewer's backlog is small.
   */
  private static void probeIfRoom(CompensatedViewer viewer) {
    if (viewer.acknowledgements().backlogSmall()) {
      viewer.acknowledgements().sendProbe();
    }
  }

  public void pingWritten(UUID viewer, int id) {
    CompensatedViewer tracked = viewers.get(viewer);
    if (tracked != null) {
      tracked.acknowledgements().probeFlushed(id);
    }
  }

  public boolean pong(UUID viewer, int id) {
    // Ids not owned by PingAcknowledgements return false without a viewer lookup.
    if (!PingAcknowledgements.ownsProbe(id)) {
      return false;
    }
    CompensatedViewer tracked = viewers.get(viewer);
    // Also false for an untracked viewer; otherwise the result of answered.
    return tracked != null && tracked.acknowledgements().answered(id);
  }

  public void clientTick(UUID viewer) {
    CompensatedViewer tracked = viewers.get(viewer);
    if (tracked != null) {
      tracked.clientTick();
    }
  }
}

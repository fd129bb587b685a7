/*
 * Keeps one viewer's acknowledged bodies by entity number and schedules their updates on that
 * viewer's probe acknowledgements. Each move is queued to apply once the probes flushed so far are
 * answered, with settling queued one probe later. clientTick advances every body.
 */
package italy.mlsac.net.pipeline.compensation;

import italy.mlsac.net.pipeline.geometry.Vec3;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.BiConsumer;

public final class CompensatedViewer {

  private final ClientQuirks profile;
  private final PingAcknowledgements acknowledgements;

  private final Map<Integer, AcknowledgedBody> entities =
      new HashMap<>();

  /**
   * Snapshot of the map values used by clientTick; each spawn, destroy or reset clears it, so the
   * next tick rebuilds it.
   */
  private AcknowledgedBody[] bodies;

  public CompensatedViewer(ClientQuirks profile,
      PingAcknowledgements acknowledgements) {
    this.profile = profile;
    this.acknowledgements = acknowledgements;
  }

  public PingAcknowledgements acknowledgements() {
    return acknowledgements;
  }

  public void spawn(int entityNumber, Vec3 position) {
    // Spawning an existing number replaces its body with a fresh one at the given position.
    entities.put(entityNumber, new AcknowledgedBody(profile, position));
    bodies = null;
  }

  public void destroy(int entityNumber) {
    entities.remove(entityNumber);
    bodies = null;
  }

  public void reset() {
    entities.clear();
    bodies = null;
  }

  public void move(EntityMove move) {
    AcknowledgedBody entity = entities.get(move.entityNumber());
    if (entity == null) {
      return;
    }
    // A body moved again while the flushed count still equals its marker asks for another probe,
    // provided the backlog is small.
    if (entity.pingMarker() == acknowledgements.probesFlushed()
        && acknowledgements.backlogSmall()) {
      acknowledgements.sendProbe();
    }
    entity.pingMarker(acknowledgements.probesFlushed());
    int acknowledgedAt = acknowledgements.probesFlushed();
    // The move applies once the currently flushed probe count is answered; settling waits for one
    // more answer.
    acknowledgements.afterAcknowledged(acknowledgedAt,
        () -> entity.acknowledge(move));
    acknowledgements.afterAcknowledged(acknowledgedAt + 1, entity.settling());
  }

  public void clientTick() {
    AcknowledgedBody[] current = bodies;
    if (current == null) {
      current = entities.values().toArray(new AcknowledgedBody[0]);
      bodies = current;
    }
    for (AcknowledgedBody entity : current) {
      entity.clientTick();
    }
  }

  public Optional<AcknowledgedBody> entity(int entityNumber) {
    return Optional.ofNullable(entities.get(entityNumber));
  }

  public void forEachEntity(BiConsumer<Integer, AcknowledgedBody> visitor) {
    entities.forEach(visitor);
  }

  public AcknowledgedBody entityOrNull(int entityNumber) {
    return entities.get(entityNumber);
  }
}

/*
 * Works out where a viewer's client saw a target and measures a look against that region. It first
 * tries the probe-acknowledged body that the CompensationBook keeps for the viewer. Otherwise it
 * rewinds the target's server position history by the viewer's ping, spanning a trailing 150 ms
 * window. Either path yields a LensReading with a tight box at the seen position and a wider
 * possible box, and HitMeasurer then measures the eye and look against both.
 */
package italy.mlsac.net.pipeline.compensation;

import italy.mlsac.net.pipeline.geometry.Box;
import italy.mlsac.net.pipeline.geometry.BoxSpan;
import italy.mlsac.net.pipeline.geometry.HitMeasurement;
import italy.mlsac.net.pipeline.geometry.HitMeasurer;
import italy.mlsac.net.pipeline.geometry.LookPair;
import italy.mlsac.net.pipeline.player.PlayerSample;
import italy.mlsac.net.pipeline.player.PositionHistory;
import italy.mlsac.net.pipeline.player.ServerSamples;

import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public final class ClientSightRewind {

  /**
   * Length of history before the seen instant that is folded into the possible box.
   */
  private static final long TRAIL_NANOS = TimeUnit.MILLISECONDS.toNanos(150);

  private final CompensationBook book;
  private final ServerSamples samples;

  public ClientSightRewind(CompensationBook book, ServerSamples samples) {
    this.book = book;
    this.samples = samples;
  }

  public TargetMeasurement measure(UUID viewer, PlayerSample eye,
      PlayerSample target, long now, LookPair look) {
    LensReading lens = read(viewer, eye, target, now);
    // With no usable reading, the result is an invalid hit and the measurer is not called.
    if (lens.mode() == LensMode.NONE) {
      return new TargetMeasurement(lens, HitMeasurement.INVALID);
    }
    var hit =
        HitMeasurer.measure(eye.feet(), eye.eyeLift(), look, lens.possible(),
            lens.tight());
    return new TargetMeasurement(lens, hit);
  }

  private LensReading read(UUID viewer, PlayerSample eye, PlayerSample target,
      long now) {
    CompensatedViewer tracked = book.viewerOrNull(viewer);
    // Ridden targets and untracked viewers skip acknowledged tracking, and a failed acknowledged
    // lookup still falls through to the rewind.
    if (tracked != null && !riding(target)) {
      LensReading acknowledged = acknowledged(tracked, target);
      if (acknowledged != null) {
        return acknowledged;
      }
    }
    return rewound(viewer, tracked, eye, target, now);
  }

  private LensReading acknowledged(CompensatedViewer viewer,
      PlayerSample target) {
    PingAcknowledgements acknowledgements = viewer.acknowledgements();
    // Acknowledged boxes are used only with a small probe backlog and a known round trip, and only
    // for a target body the viewer already tracks.
    if (!acknowledgements.backlogSmall()
        || acknowledgements.roundTripMillis() < 0) {
      return null;
    }
    AcknowledgedBody entity =
        viewer.entityOrNull(target.entityNumber());
    if (entity == null) {
      return null;
    }
    return new LensReading(LensMode.TRANSACTIONS,
        acknowledgements.roundTripMillis(),
        acknowledgements.probesUnanswered(),
        entity.possibleBox(target.width(), target.height()),
        entity.tightBox(target.width(), target.height()));
  }

  private LensReading rewound(UUID viewer, CompensatedViewer tracked,
      PlayerSample eye, PlayerSample target, long now) {
    // A negative value means neither a round trip nor a server ping is known.
    double ping = rewindPing(viewer, tracked);
    if (ping < 0) {
      return LensReading.NONE;
    }
    PositionHistory history = samples.history(target.player());
    if (history == null) {
      return LensReading.NONE;
    }
    // Milliseconds become nanoseconds with fractions truncated: ping 50 at now 1,000,000,000 gives
    // seen 950,000,000 and a trail start of 800,000,000.
    long seen = now - (long) (ping * 1_000_000L);
    Optional<PlayerSample> at = history.at(seen);
    Optional<PlayerSample> from = history.at(seen - TRAIL_NANOS);
    // A missing sample at either end, a different world, or a sample of the viewer itself gives no
    // reading.
    if (at.isEmpty() || from.isEmpty()
        || !at.get().world().equals(eye.world())
        || at.get().player().equals(viewer)) {
      return LensReading.NONE;
    }
    PlayerSample anchor = at.get();
    Box tight = boxOf(anchor);
    BoxSpan span = new BoxSpan(tight);
    PlayerSample earliest = from.get();
    // The trail start joins the span only when it lies in the same unbroken run as the anchor;
    // spanRun is then given the whole window and the anchor.
    if (PositionHistory.oneUnbrokenRun(earliest, anchor)) {
      span.includePlayer(earliest.x(), earliest.y(), earliest.z(),
          earliest.width(), earliest.height());
    }
    history.spanRun(seen - TRAIL_NANOS, seen, anchor, span);
    Box possible = span.toBox();
    // Untracked viewers report -1 outstanding probes.
    int outstanding = tracked == null
        ? -1
        : tracked.acknowledgements().probesUnanswered();
    return new LensReading(LensMode.REWIND, ping, outstanding, possible,
        tight);
  }

  private double rewindPing(UUID viewer, CompensatedViewer tracked) {
    // Prefers the probe round trip, then the server's ping, with -1 as the default.
    if (tracked != null && tracked.acknowledgements().roundTripMillis() >= 0) {
      return tracked.acknowledgements().roundTripMillis();
    }
    return samples.serverPing(viewer, -1);
  }

  private static boolean riding(PlayerSample target) {
    return target.posture() != null && target.posture().riding();
  }

  private static Box boxOf(PlayerSample sample) {
    return Box.player(sample.x(), sample.y(), sample.z(), sample.width(),
        sample.height());
  }
}

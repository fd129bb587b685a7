/*
 * Tracks where one other entity is as the viewing client has acknowledged it, and how far its
 * shown position may have spread. Moves arrive through acknowledge once the client has answered
 * the matching probe. Each move may update the acknowledged position, the motion estimate and the
 * teleport distance, then replaces the current interpolation and keeps the old one as previous.
 * clientTick advances both interpolations until settle, scheduled one probe later, drops the
 * previous one. tightBox and possibleBox turn this state into player boxes for hit measurement.
 */
package italy.mlsac.net.pipeline.compensation;

import italy.mlsac.net.pipeline.geometry.Box;
import italy.mlsac.net.pipeline.geometry.Vec3;

public final class AcknowledgedBody {

  /**
   * Relative deltas are quantized to steps of 1/4096 before being added.
   */
  private static final double PROTOCOL_SCALE = 4096.0;

  /**
   * A per-axis distance at or above this value does not raise the motion estimate; the estimate
   * only decays.
   */
  private static final double MOTION_LIMIT = 8.0;

  /**
   * Absolute moves that jump this far or more on any axis are recorded as a pending jump for the
   * next interpolation.
   */
  private static final double JUMP_LIMIT = 64.0;

  /**
   * A factor of two thirds, applied to the motion estimate on every positional update.
   */
  private static final double DECAY = 0.6666666666666666;

  private final ClientQuirks profile;

  private double ackX;
  private double ackY;
  private double ackZ;
  private Interpolation current;
  private Interpolation previous;
  private double motionX;
  private double motionY;
  private double motionZ;
  private boolean aimPointKnown;
  private double aimX;
  private double aimY;
  private double aimZ;
  private final Runnable settling = this::settle;
  private Vec3 pendingJump;
  /**
   * Flushed probe count seen at this body's last move; it starts at Integer.MIN_VALUE, so a first
   * move compares against a marker that no move has set yet.
   */
  private int pingMarker = Integer.MIN_VALUE;

  public AcknowledgedBody(ClientQuirks profile, Vec3 spawn) {
    this.profile = profile;
    this.ackX = spawn.x();
    this.ackY = spawn.y();
    this.ackZ = spawn.z();
  }

  int pingMarker() {
    return pingMarker;
  }

  void pingMarker(int marker) {
    pingMarker = marker;
  }

  void acknowledge(EntityMove move) {
    // The new interpolation starts from the old one's possible box, or from the acknowledged point
    // before this move is applied when none exists yet.
    var start =
        current != null ? current.possible() : Box.at(acknowledged());
    if (move.carriesPosition()) {
      applyPosition(move);
    }
    previous = current;
    // Moves without a position, on clients that freeze on rotation, get a frozen interpolation and
    // keep any pending jump for a later move; every other move consumes it.
    if (!move.carriesPosition() && profile.freezesOnRotation()) {
      current = new FrozenInterpolation(start);
    } else {
      current = new MovingInterpolation(start, acknowledged(),
          new Vec3(motionX, motionY, motionZ), pendingJump, profile);
      pendingJump = null;
    }
  }

  private void applyPosition(EntityMove move) {
    double oldX = ackX;
    double oldY = ackY;
    double oldZ = ackZ;
    // Relative moves are added with protocol quantization; absolute moves replace the position
    // outright.
    if (move.relative()) {
      ackX = shifted(ackX, move.x());
      ackY = shifted(ackY, move.y());
      ackZ = shifted(ackZ, move.z());
    } else {
      ackX = move.x();
      ackY = move.y();
      ackZ = move.z();
    }
    // The first positional update only seeds the aim point, and later ones feed the per-axis
    // distance from it into the decaying estimate. Example: estimate 0.9 and distance 0.3 give
    // max(0.6, 0.3) = 0.6, while distance 9 gives 0.6 alone.
    if (aimPointKnown) {
      motionX = motion(motionX, Math.abs(ackX - aimX));
      motionY = motion(motionY, Math.abs(ackY - aimY));
      motionZ = motion(motionZ, Math.abs(ackZ - aimZ));
    }
    aimPointKnown = true;
    aimX = ackX;
    aimY = ackY;
    aimZ = ackZ;
    double jumpX = Math.abs(ackX - oldX);
    double jumpY = Math.abs(ackY - oldY);
    double jumpZ = Math.abs(ackZ - oldZ);
    // Example: an absolute move from x 0 to x 100 leaves jumpX at 100, so pendingJump is set; a
    // relative move always clears it.
    boolean smallJump = jumpX < JUMP_LIMIT && jumpY < JUMP_LIMIT
        && jumpZ < JUMP_LIMIT;
    pendingJump = move.relative() || smallJump
        ? null
        : new Vec3(jumpX, jumpY, jumpZ);
  }

  private double shifted(double position, double delta) {
    // A zero delta returns the position untouched, without snapping it to the grid.
    if (delta == 0.0) {
      return position;
    }
    // Older clients floor both terms and newer ones round them. Example: position 10 and delta
    // -0.0001 give 40960 + floor(-0.4096) = 40959, so 9.999755859375 when flooring, but 40960 + 0,
    // so 10, when rounding.
    if (!profile.modernDeltas()) {
      return (Math.floor(position * PROTOCOL_SCALE)
          + Math.floor(delta * PROTOCOL_SCALE)) / PROTOCOL_SCALE;
    }
    return (Math.round(position * PROTOCOL_SCALE)
        + Math.round(delta * PROTOCOL_SCALE)) / PROTOCOL_SCALE;
  }

  private static double motion(double estimate, double distance) {
    double decayed = estimate * DECAY;
    return distance < MOTION_LIMIT ? Math.max(decayed, distance)
        : decayed;
  }

  /**
   * Drops the previous interpolation, so possibleBox and clientTick use only the current one.
   */
  void settle() {
    previous = null;
  }

  /**
   * Returns one shared Runnable instance, so scheduling settle creates no new object per move.
   */
  Runnable settling() {
    return settling;
  }

  void clientTick() {
    // Nothing advances before the first acknowledged move.
    if (current == null) {
      return;
    }
    if (previous == null) {
      current.advanceWithLow();
      return;
    }
    // While an older interpolation is still live, the current one advances and its start is
    // widened by the previous one's possible box.
    current.advance();
    previous.advanceWithLow();
    current.widenStart(previous.possible());
  }

  public Box tightBox(double width, double height) {
    return Box.player(ackX, ackY, ackZ, width, height);
  }

  /**
   * Unions the current and previous possible boxes and grows the result by the body size; with
   * neither present, it falls back to the tight box at the acknowledged point.
   */
  public Box possibleBox(double width, double height) {
    Box union = null;
    if (current != null) {
      union = current.possible();
    }
    if (previous != null) {
      union = union == null ? previous.possible()
          : union.union(previous.possible());
    }
    if (union == null) {
      return tightBox(width, height);
    }
    return union.grownBySize(width, height);
  }

  public Vec3 acknowledgedPosition() {
    return acknowledged();
  }

  private Vec3 acknowledged() {
    return new Vec3(ackX, ackY, ackZ);
  }
}

package italy.mlsac.net.menu;

import java.util.List;

/** The crystal's current read of one player. */
public record CrystalState(
    /** Score of the newest check. */
    double latestScore,
    /** Buffer as a percentage, clamped to 0-100 (NaN becomes 0). */
    double bufferPercent,
    int violations,
    String lastKind,
    List<Check> recent) {

  public CrystalState {
    // Out-of-range values clamp, e.g. 150 becomes 100 and -5 becomes 0; infinities clamp to the
    // bounds.
    bufferPercent = Double.isNaN(bufferPercent) ? 0 : Math.max(0, Math.min(100, bufferPercent));
    // Copied, so later changes to the caller's list do not reach the state.
    recent = List.copyOf(recent);
  }

  /** One completed check: its kind and probability. */
  public record Check(String kind, double probability) {}
}

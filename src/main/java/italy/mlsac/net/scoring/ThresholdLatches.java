package italy.mlsac.net.scoring;

import java.util.HashMap;
import java.util.Map;

/**
 * Remembers, for each named boundary, whether the value is currently past it - so a sustained value fires once and
 * then waits until it drops back below the boundary before it can fire again.
 */
public final class ThresholdLatches {

  private final Map<String, Boolean> fired = new HashMap<>();

  /**
   * Reports whether {@code value} has just reached {@code threshold}: {@code true} only on the first observation at
   * or above it, {@code false} while it stays above, and re-arms the latch the moment it falls below.
   */
  public synchronized boolean crossed(String name, double value, double threshold) {
    // A value equal to the threshold counts as reached. NaN is never below, so it is treated as
    // reached and can fire.
    if (value < threshold) {
      fired.put(name, Boolean.FALSE);
      return false;
    }
    // A name never seen is armed, because a missing entry is not TRUE.
    if (Boolean.TRUE.equals(fired.get(name))) {
      return false;
    }
    fired.put(name, Boolean.TRUE);
    return true;
  }

  /** Whether the boundary would fire on the next crossing - false while it is still held. */
  public synchronized boolean armed(String name) {
    return !Boolean.TRUE.equals(fired.get(name));
  }

  public synchronized void clear() {
    fired.clear();
  }
}

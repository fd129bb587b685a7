package italy.mlsac.net.banimation;

import java.util.UUID;
import java.util.function.BooleanSupplier;

/**
 * Hears the lifecycle of animated bans.
 */
public interface AnimationListener {
  
  /** A listener that ignores every event. */
  AnimationListener NONE = new AnimationListener() {
    // This listener drops the advance supplier, so nothing schedules ticks. The caller must then
    // drive AnimationDirector.tick itself.
    @Override
    public void started(UUID player, BooleanSupplier advance) {}

    @Override
    public void detached(UUID player, WorldSpot at, BooleanSupplier advance) {}

    @Override
    public void ended(UUID player) {}
  };
  
  /**
   * The animation has begun. {@code advance} ticks the run and returns {@code false} once
   * the run is over.
   */
  void started(UUID player, BooleanSupplier advance);
  
  /**
   * The ban command ran at the punish tick with the player at {@code at}; the run goes on
   * through {@code advance}.
   */
  void detached(UUID player, WorldSpot at, BooleanSupplier advance);
  
  /** The animation ended for good. */
  void ended(UUID player);
}

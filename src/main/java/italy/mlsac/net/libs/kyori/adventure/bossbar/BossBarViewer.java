package italy.mlsac.net.libs.kyori.adventure.bossbar;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.UnmodifiableView;

/**
 * A viewer of boss bars.
 */
public interface BossBarViewer {
  /**
   * Gets an iterable containing all currently active boss bars
   * of this viewer.
   *
   * @return the active boss bars
   */
  @NotNull
  @UnmodifiableView Iterable<? extends BossBar> activeBossBars();
}

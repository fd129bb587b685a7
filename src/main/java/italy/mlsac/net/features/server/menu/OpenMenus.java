package italy.mlsac.net.features.server.menu;

import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.entity.Player;

/** Which player is looking at which menu, kept by the viewer's id. */
public final class OpenMenus {

  /**
   * One menu per viewer; opening another replaces the earlier entry.
   */
  private final Map<UUID, MenuHolder> shown = new ConcurrentHashMap<>();

  /** Records that {@code holder}'s menu is now on its viewer's screen. */
  public void opened(MenuHolder holder) {
    shown.put(holder.viewer(), holder);
  }

  /** The menu recorded for {@code viewer}, when they are still viewing it. */
  public Optional<MenuHolder> viewedBy(Player viewer) {
    MenuHolder holder = shown.get(viewer.getUniqueId());
    // An entry whose inventory the player no longer views reads as empty but stays in the map.
    return holder != null && holder.getInventory().getViewers().contains(viewer)
        ? Optional.of(holder)
        : Optional.empty();
  }

  /** The menu recorded for {@code viewer}, or null. */
  public MenuHolder shownTo(UUID viewer) {
    return shown.get(viewer);
  }

  /** Whether any menu is recorded at all. */
  public boolean anyShown() {
    return !shown.isEmpty();
  }

  /** Drops the viewer's entry, but only while it is still this menu. */
  public void closed(MenuHolder holder) {
    // The two-argument remove means a late close of an older menu leaves a newer menu's entry in
    // place.
    shown.remove(holder.viewer(), holder);
  }

  /** Drops whatever menu is recorded for the viewer. */
  public void forget(UUID viewer) {
    shown.remove(viewer);
  }
}

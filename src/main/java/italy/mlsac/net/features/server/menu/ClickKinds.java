package italy.mlsac.net.features.server.menu;

import italy.mlsac.net.menu.ClickKind;

import org.bukkit.event.inventory.ClickType;

/** Maps Bukkit's {@link ClickType} onto the click kinds a menu distinguishes. */
public final class ClickKinds {

  private ClickKinds() {}

  /** What this click asks of a menu; anything but plain and shift left/right clicks is {@code OTHER}. */
  public static ClickKind of(ClickType click) {
    // A switch on a null enum throws NullPointerException, so null is mapped here first.
    if (click == null) {
      return ClickKind.OTHER;
    }
    return switch (click) {
      case LEFT -> ClickKind.LEFT;
      case SHIFT_LEFT -> ClickKind.SHIFT_LEFT;
      case RIGHT -> ClickKind.RIGHT;
      case SHIFT_RIGHT -> ClickKind.SHIFT_RIGHT;
      // Every other ClickType, including any a newer server adds, lands here.
      default -> ClickKind.OTHER;
    };
  }
}

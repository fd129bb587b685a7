package italy.mlsac.net.features.server.response;

import org.bukkit.util.Vector;

/// The velocity a flung held item is launched with: along the thrower's look at the trick's forward
/// strength, with the vertical push set verbatim.
///
public final class ThrowVelocity {

  private ThrowVelocity() {}

  /// Forward along the look, up by the given amount.
  ///
  /// @param look the thrower's look direction
  /// @param horizontal the forward strength
  /// @param vertical the upward push
  ///
  /// @return the launch velocity
  public static Vector along(Vector look, double horizontal, double vertical) {
    // `multiply` mutates its vector, so the look is cloned to leave the caller's direction intact.
    Vector push = look.clone().multiply(horizontal);
    // Y is replaced, not added. A straight-down look (0,-1,0) with horizontal 2 and vertical 0.5
    // yields (0,0.5,0).
    push.setY(vertical);
    return push;
  }

  /// Backward along the look, up by the given amount.
  ///
  /// @param look the player's look direction
  /// @param horizontal the backward strength
  /// @param vertical the upward push
  ///
  /// @return the launch velocity
  public static Vector against(Vector look, double horizontal, double vertical) {
    // Negating horizontal flips only X and Z. The upward push is still set verbatim.
    return along(look, -horizontal, vertical);
  }
}

package italy.mlsac.net.pipeline.geometry;

/**
 * A starting box with any number of player boxes folded into it.
 *
 * <p>The accumulation is done in primitives and a single {@link Box} is built at the end.
 */
public final class BoxSpan {
  private static final int AXES = 3;

  /** The box the span starts from. */
  private final Box start;

  /** {@code low xyz} then {@code high xyz} corners, growing outward as stances arrive. */
  private final double[] corners;

  private boolean grown;

  /**
   * A span standing on {@code start}, ready to fold later boxes into.
   *
   * @param start the box the span starts from
   */
  public BoxSpan(final Box start) {
    this.start = start;
    this.corners = new double[] {start.low().x(), start.low().y(), start.low().z(),
        start.high().x(), start.high().y(), start.high().z()};
  }

  /**
   * Folds one stance's player box in, floored exactly as {@link Box#player} floors it.
   *
   * @param x stance feet x
   * @param y stance feet y
   * @param z stance feet z
   * @param width the stance's width
   * @param height the stance's height
   */
  public void includePlayer(final double x, final double y, final double z,
      final double width, final double height) {
    // These floors must match Box.grownBySize, or a folded span would differ from the union of
    // Box.player boxes.
    final double half = Math.max(Box.THINNEST_HALF, width / 2.0);
    stretch(0, x - half, x + half);
    // The y axis grows only upward from the feet.
    stretch(1, y, y + Math.max(Box.SHORTEST, height));
    stretch(2, z - half, z + half);
    this.grown = true;
  }

  /**
   * The folded box, or the starting box itself when nothing was folded in.
   */
  public Box toBox() {
    // With nothing folded in, the start instance itself is returned, with no new allocation.
    if (!grown) {
      return start;
    }
    return new Box(corners[0], corners[1], corners[2], corners[3], corners[4], corners[5]);
  }

  /**
   * Index axis + AXES is the high corner on the same axis. The corners only ever widen.
   */
  private void stretch(final int axis, final double from, final double to) {
    this.corners[axis] = Math.min(this.corners[axis], from);
    this.corners[axis + AXES] = Math.max(this.corners[axis + AXES], to);
  }
}
